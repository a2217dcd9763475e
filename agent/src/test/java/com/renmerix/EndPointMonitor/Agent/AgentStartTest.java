/*
 * Starts the agent's main class in a separate JVM, pointed through the epm.config property at a
 * settings file holding only a hostname and a key file that does not exist, and checks that the
 * process ends with exit code 2.
 */
package com.renmerix.EndPointMonitor.Agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The agent program, started with settings that name no controller or keys, stops with exit code 2. */
class AgentStartTest {

    @Test
    void incompleteSettingsExitWithCodeTwo() throws Exception {
        Path dir = Files.createDirectories(Path.of("target", "agent-incomplete")).toAbsolutePath();
        Path settings = dir.resolve("endpointmonitor-agent.properties");
        Files.writeString(settings, "hostname=incomplete-agent\nkeyFile=" + dir.resolve("missing.keys") + "\n");

        Process agent = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Depm.config=" + settings, "-cp", System.getProperty("java.class.path"), Application.class.getName())
                .redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "agent.log")).start();

        // waitFor returns false on timeout, so a hung agent fails here instead of letting
        // exitValue throw.
        assertEquals(true, agent.waitFor(120, TimeUnit.SECONDS));
        assertEquals(2, agent.exitValue());
    }
}
