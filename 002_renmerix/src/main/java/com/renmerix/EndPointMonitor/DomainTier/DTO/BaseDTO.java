package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Fields common to the configuration objects: the id, and who last changed the object and when.
 */
@Getter
@Setter
@EqualsAndHashCode
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class BaseDTO {

    private Integer id;

    private Integer lastUpdateUserId;

    private String lastUpdateUserName;

    private Date lastUpdateTime;

    public BaseDTO(Integer id) {
        this.id = id;
    }

    /**
     * Records the given user as the last to change this object, now.
     *
     * @param user The user making the change
     */
    @JsonIgnore
    public void setLastUpdate(UserDTO user) {
        this.lastUpdateUserId = user.getId();
        this.lastUpdateUserName = user.getName();
        this.lastUpdateTime = new Date();
    }
}
