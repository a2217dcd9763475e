package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/** The controller started on a database made from the shipped schema runs through its start and serves / and /version. */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ControllerStartTest {

    @Autowired
    TestRestTemplate http;

    @BeforeAll
    static void database() throws Exception {
        // Prepares the database the controller runs on.
        TestDatabase.prepare();
    }

    @Test
    void startsAndAnswersIndexAndVersion() {
        // Set only once the controller's start-up has completed.
        assertTrue(ApplicationConfiguration.initialised);

        ResponseEntity<String> index = http.getForEntity("/", String.class);
        assertEquals(200, index.getStatusCode().value());
        assertTrue(index.getBody().contains("<h1>EndPointMonitor</h1>"));

        // The version string is pinned, so this must change whenever the controller's version
        // does.
        assertEquals("0.4.2.3", http.getForObject("/version", String.class));
    }
}
