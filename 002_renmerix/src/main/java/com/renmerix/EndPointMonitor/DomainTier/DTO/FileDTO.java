/*
 * Holds a file on disk with its absolute path, name and result type; the two-argument constructor
 * fills path and name from the file itself and leaves id null.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.WebJourneyResultFileType;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file produced by a journey step (screenshot or page source).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileDTO {

    private Long id;

    private File file;

    private String path;

    private String fileName;

    private WebJourneyResultFileType type;

    public FileDTO(File file, WebJourneyResultFileType type) {
        this.file = file;
        // Reads the file at once, so a null file throws NullPointerException here.
        this.path = file.getAbsolutePath();
        this.fileName = file.getName();
        this.type = type;
    }
}
