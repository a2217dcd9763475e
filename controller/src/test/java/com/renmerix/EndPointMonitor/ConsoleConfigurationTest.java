/*
 * Drives the console's configuration endpoints over HTTP as the signed-in setup user: dashboard
 * groups, check groups, check hosts and host groups, proxy hosts, maintenance periods,
 * notifications and application configuration. The helper methods create entities through the same
 * endpoints and recover their ids by searching by name, so each test uses names no other test
 * uses. All tests share one database prepared once for the class and one Console created on the
 * first test. Changes that must reach hosts are asserted as queued node actions, and
 * runNodeActions then processes this controller's queue so that its caches and configuration can
 * be checked.
 */
package com.renmerix.EndPointMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.CachedObjects;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NodeAction;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.CheckDAO;
import com.renmerix.EndPointMonitor.DomainTier.CheckHostDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.NodeActionDAO;
import com.renmerix.EndPointMonitor.DomainTier.ProxyDAO;
import com.renmerix.EndPointMonitor.PresentationTier.SpringBootWebApplication;
import com.renmerix.EndPointMonitor.ServiceTier.CheckAuxiliaryService;
import com.renmerix.EndPointMonitor.ServiceTier.NodeActionService;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/** The console's configuration screens (jobs 1 to 7 and 9), signed in as the setup user. */
@SpringBootTest(classes = SpringBootWebApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsoleConfigurationTest {

    /**
     * Static because JUnit creates a new instance for each test. It is filled on the first test,
     * once the injected port is known.
     */
    static Console console;

    @LocalServerPort
    int port;

    @Autowired
    SpringBootWebApplication application;

    @Autowired
    CheckAuxiliaryService checkAuxiliary;

    @Autowired
    CheckDAO checkDao;

    @Autowired
    CheckHostDAO checkHostDao;

    @Autowired
    NodeActionDAO nodeActionDao;

    @Autowired
    NodeActionService nodeActionService;

    @Autowired
    ProxyDAO proxyDao;

    @BeforeAll
    static void database() throws Exception {
        TestDatabase.prepare();
        // Cleared so that the first test of this class signs in to this context's server.
        console = null;
    }

    @BeforeEach
    void signIn() throws Exception {
        if (console == null) {
            // Needs the injected port and application, which are instance fields, so it cannot run
            // in the static @BeforeAll.
            console = Console.signedIn(port, application);
        }
    }

    static JsonObject json(String text) {
        return Console.json(text);
    }

    /** @return The id of the entry named name, or 0. */
    static int idOf(JsonArray entries, String name) {
        // Entries without a name fall back to null and never match. When several entries share the
        // name, the first wins. A result of 0 is what the tests use to assert that an entry is
        // gone.
        return entries.stream().map(JsonValue::asJsonObject).filter(e -> name.equals(e.getString("name", null)))
                .mapToInt(e -> e.getInt("id")).findFirst().orElse(0);
    }

    int dashboardGroup(String name) throws Exception {
        // The group is created, then looked up by searchAll. Spaces become + so a two-word name
        // stays one query value.
        console.post("/config/dashboardGroups/create", "{\"name\":\"" + name + "\",\"description\":\"" + name + " description\"}");
        return idOf(json(console.get("/config/dashboardGroups/searchAll?offset=0&search=" + name.replace(' ', '+'))).getJsonArray("dashboardGroups"), name);
    }

    int checkGroup(String name, int dashboardGroupId) throws Exception {
        console.post("/config/checkGroups/create", "{\"name\":\"" + name + "\",\"description\":\"d\",\"dashboardGroup\":{\"id\":" + dashboardGroupId + "}}");
        return idOf(json(console.post("/config/checkGroups/search", "{\"search\":\"" + name + "\"}")).getJsonArray("checkGroups"), name);
    }

    int checkHost(String hostname) throws Exception {
        console.post("/config/checkHosts/create", "{\"hostname\":\"" + hostname + "\",\"hostType\":\"AGENT\",\"agentSendFiles\":false}");
        // The host search answers with a bare JSON array, so it is wrapped as {"h": …} for
        // Console.json to parse as an object. The id is taken from the first host returned.
        return json("{\"h\":" + console.post("/config/checkHosts/search", "{\"search\":\"" + hostname + "\"}") + "}").getJsonArray("h").getJsonObject(0).getInt("id");
    }

    /** Runs the node actions queued for this controller, as its schedule does. */
    void runNodeActions() throws Exception {
        // Processes the queued actions synchronously, so assertions after it see the result.
        nodeActionService.checkForNewActions();
    }

    boolean queued(int hostId, NodeAction action, String parameters) {
        // Objects.equals lets a null parameters argument match actions queued with no parameters,
        // such as UPDATE_HOST.
        return nodeActionDao.getNotStartedByCheckHost(checkHostDao.getById(hostId)).stream()
                .anyMatch(a -> action.equals(a.getAction()) && java.util.Objects.equals(parameters, a.getParameters()));
    }

    @Test
    void dashboardGroups() throws Exception {
        int id = dashboardGroup("Shop");
        assertEquals("Shop description", json(console.get("/config/dashboardGroups/getById?id=" + id)).getJsonObject("dashboardGroup").getString("description"));
        // A partial name, Sho, is enough to find the group.
        assertEquals(id, idOf(json(console.post("/config/dashboardGroups/search", "{\"search\":\"Sho\"}")).getJsonArray("dashboardGroups"), "Shop"));
        // Creating a dashboard group also creates a check group named "<name> - Default Check
        // Group", and removing the dashboard group removes it too.
        assertTrue(idOf(json(console.post("/config/checkGroups/search", "{\"search\":\"Shop\"}")).getJsonArray("checkGroups"), "Shop - Default Check Group") > 0);

        console.post("/config/dashboardGroups/update", "{\"id\":" + id + ",\"name\":\"Shop 2\",\"description\":\"changed\"}");
        JsonObject read = json(console.get("/config/dashboardGroups/getById?id=" + id)).getJsonObject("dashboardGroup");
        assertEquals("Shop 2", read.getString("name"));
        assertEquals("changed", read.getString("description"));

        console.delete("/config/dashboardGroups/remove", "{\"id\":" + id + "}");
        assertEquals(0, idOf(json(console.get("/config/dashboardGroups/searchAll?offset=0")).getJsonArray("dashboardGroups"), "Shop 2"));
        assertEquals(0, idOf(json(console.post("/config/checkGroups/search", "{\"search\":\"Shop\"}")).getJsonArray("checkGroups"), "Shop - Default Check Group"));
    }

    @Test
    void dashboardGroupHoldingAChecksIsKept() throws Exception {
        int dashboardGroupId = dashboardGroup("Kept");
        int checkGroupId = checkGroup("Kept checks", dashboardGroupId);
        // The check is created through the DAO, disabled and assigned to this controller's host.
        // It exists only to give the check group something to hold.
        checkDao.createCheck(CheckDTO.builder().name("kept ping").description("d").hostname("127.0.0.1").checkType(CheckType.PING).enabled(false)
                .checkFrequency(60).alertFailureCount(1).resultRetentionDays(1).maintenanceOverride(false).lastCheckTimestamp(new Date(0))
                .lastScheduledTime(new Date(0)).checkGroup(CheckGroupDTO.builder().id(checkGroupId).build()).checkHost(ApplicationConfiguration.thisHost)
                .lastUpdateUserId(1).lastUpdateTime(new Date()).build());

        // Removal is refused with an empty body and the group keeps its name. Once the check group
        // is removed, the second removal succeeds.
        assertEquals("", console.delete("/config/dashboardGroups/remove", "{\"id\":" + dashboardGroupId + "}"));
        assertEquals("Kept", json(console.get("/config/dashboardGroups/getById?id=" + dashboardGroupId)).getJsonObject("dashboardGroup").getString("name"));

        console.delete("/config/checkGroups/remove", "{\"id\":" + checkGroupId + "}");
        console.delete("/config/dashboardGroups/remove", "{\"id\":" + dashboardGroupId + "}");
        assertEquals(0, idOf(json(console.get("/config/dashboardGroups/searchAll?offset=0&search=Kept")).getJsonArray("dashboardGroups"), "Kept"));
    }

    @Test
    void pagingByRowForGroupsAndByPageForHosts() throws Exception {
        // i runs from 10 to 35, giving 26 of each entity. The two-digit names sort in number
        // order, from Paged 10 to Paged 35.
        for (int i = 10; i < 36; i++) {
            console.post("/config/dashboardGroups/create", "{\"name\":\"Paged " + i + "\",\"description\":\"p\"}");
            console.post("/config/checkHosts/create", "{\"hostname\":\"paged-" + i + "\",\"hostType\":\"AGENT\",\"agentSendFiles\":false}");
            console.post("/config/hostGroups/create", "{\"name\":\"Paged group " + i + "\",\"description\":\"p\",\"enabled\":true,\"hosts\":[]}");
        }
        JsonArray first = json(console.get("/config/dashboardGroups/searchAll?offset=0&search=Paged")).getJsonArray("dashboardGroups");
        JsonArray second = json(console.get("/config/dashboardGroups/searchAll?offset=25&search=Paged")).getJsonArray("dashboardGroups");
        // Groups page by row offset in pages of 25: offset 0 returns Paged 10 to Paged 34, and
        // offset 25 returns only Paged 35.
        assertEquals(25, first.size());
        assertEquals("Paged 10", first.getJsonObject(0).getString("name"));
        assertEquals(List.of("Paged 35"), second.stream().map(g -> g.asJsonObject().getString("name")).toList());
        // Each dashboard group brought its own default check group, so 26 of them match Paged and
        // the second page holds 1.
        assertEquals(1, json(console.get("/config/checkGroups/searchAll?offset=25&search=Paged")).getJsonArray("checkGroups").size());

        // Hosts page by page number rather than row: offset 1 is the second page, which holds only
        // paged-35, the 26th host.
        String hosts = console.post("/config/checkHosts/search", "{\"search\":\"paged-\",\"offset\":1}");
        assertEquals(1, json("{\"h\":" + hosts + "}").getJsonArray("h").size());
        assertTrue(hosts.contains("paged-35"));

        // Host groups found by their own names and by a host's name are paged as one list, in name order
        int host = json("{\"h\":" + console.post("/config/checkHosts/search", "{\"search\":\"paged-10\"}") + "}").getJsonArray("h").getJsonObject(0).getInt("id");
        console.post("/config/hostGroups/create", "{\"name\":\"Alpha\",\"description\":\"a\",\"enabled\":true,\"hosts\":[{\"id\":" + host + "}]}");
        JsonArray firstGroups = json("{\"g\":" + console.post("/config/hostGroups/search", "{\"search\":\"paged\",\"offset\":0}") + "}").getJsonArray("g");
        JsonArray secondGroups = json("{\"g\":" + console.post("/config/hostGroups/search", "{\"search\":\"paged\",\"offset\":25}") + "}").getJsonArray("g");
        // The 26 Paged groups plus Alpha, found through its host paged-10, make 27. Alpha sorts
        // first on page one, leaving Paged group 34 and 35 for page two.
        assertEquals(25, firstGroups.size());
        assertEquals("Alpha", firstGroups.getJsonObject(0).getString("name"));
        assertEquals(List.of("Paged group 34", "Paged group 35"), secondGroups.stream().map(g -> g.asJsonObject().getString("name")).toList());
    }

    @Test
    void checkGroups() throws Exception {
        int first = dashboardGroup("Groups A");
        int second = dashboardGroup("Groups B");
        int id = checkGroup("Web servers", first);
        JsonObject read = json(console.get("/config/checkGroups/getById?id=" + id)).getJsonObject("checkGroup");
        assertEquals(first, read.getJsonObject("dashboardGroup").getInt("id"));
        assertTrue(idOf(json(console.get("/config/checkGroups/searchAll?offset=0&search=Web")).getJsonArray("checkGroups"), "Web servers") > 0);

        // The update both renames the group and moves it to the second dashboard group, as the
        // name read back through the dashboardGroup shows.
        console.post("/config/checkGroups/update", "{\"id\":" + id + ",\"name\":\"Web farm\",\"description\":\"moved\",\"dashboardGroup\":{\"id\":" + second + "}}");
        read = json(console.get("/config/checkGroups/getById?id=" + id)).getJsonObject("checkGroup");
        assertEquals("Web farm", read.getString("name"));
        assertEquals("Groups B", read.getJsonObject("dashboardGroup").getString("name"));

        console.delete("/config/checkGroups/remove", "{\"id\":" + id + "}");
        assertEquals(0, idOf(json(console.get("/config/checkGroups/searchAll?offset=0&search=Web")).getJsonArray("checkGroups"), "Web farm"));
    }

    @Test
    void checkHostsAndAgentKeys() throws Exception {
        int id = checkHost("agent-a");
        JsonObject read = json(console.get("/config/checkHosts/getById?id=" + id));
        // A new host reads back with its hostname as its description and enabled false.
        assertEquals("agent-a", read.getString("description"), "the description defaults to the host name");
        assertFalse(read.getBoolean("enabled"));

        console.post("/config/checkHosts/update", "{\"id\":" + id + ",\"hostname\":\"agent-b\",\"description\":\"B\",\"enabled\":true,\"hostType\":\"AGENT\",\"maxConcurrentWebJourneyChecks\":3,\"agentSendFiles\":true}");
        read = json(console.get("/config/checkHosts/getById?id=" + id));
        assertEquals("agent-b", read.getString("hostname"));
        assertEquals(3, read.getInt("maxConcurrentWebJourneyChecks"));
        // Changing a host queues UPDATE_HOST for that host with no parameters.
        assertTrue(queued(id, NodeAction.UPDATE_HOST, null));
        // The refusal shows up as an empty response body.
        assertEquals("", console.post("/config/checkHosts/create", "{\"hostname\":\"agent-b\",\"hostType\":\"AGENT\",\"agentSendFiles\":false}"), "a second host of one name and type is refused");

        console.post("/config/hostGroups/create", "{\"name\":\"Agents B\",\"description\":\"d\",\"enabled\":true,\"hosts\":[]}");
        // One search covers hosts and host groups. B matches the host agent-b, listed with the id
        // host-<id>, and the group Agents B, listed with typeName Group.
        JsonArray hostsAndGroups = json(console.post("/config/checkHosts/hostGroups/search", "{\"search\":\"B\"}")).getJsonArray("checkHosts");
        assertTrue(hostsAndGroups.stream().anyMatch(e -> ("host-" + id).equals(e.asJsonObject().getString("id"))));
        assertTrue(hostsAndGroups.stream().anyMatch(e -> "Group".equals(e.asJsonObject().getString("typeName"))));

        // This endpoint takes the id as a query parameter with no body. Afterwards getById answers
        // with an empty body.
        console.delete("/config/checkHosts/remove?id=" + id, null);
        assertEquals("", console.get("/config/checkHosts/getById?id=" + id));

        // The key pair an agent signs with: the private key signs, the host's public key checks the signature
        JsonObject keys = json(console.send("GET", "/config/checkHosts/generateKeyPair", ""));
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getString("privateKey")))));
        signer.update("agent request".getBytes());
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(keys.getString("publicKey")))));
        verifier.update("agent request".getBytes());
        assertTrue(verifier.verify(signature));
    }

    @Test
    void hostGroups() throws Exception {
        int hostA = checkHost("grouped-a");
        int hostB = checkHost("grouped-b");
        // Create answers with the stored group, whose id is read from the JSON.
        String created = console.post("/config/hostGroups/create", "{\"name\":\"Grouped\",\"description\":\"d\",\"enabled\":true,\"hosts\":[{\"id\":" + hostA + "},{\"id\":" + hostB + "}]}");
        int id = json(created).getInt("id");
        assertEquals(2, json(console.get("/config/hostGroups/hostGroup?id=" + id)).getJsonArray("hosts").size());
        // Found by its own name and by its hosts' names, listed once
        assertEquals(1, json("{\"g\":" + console.post("/config/hostGroups/search", "{\"search\":\"rouped\",\"offset\":0}") + "}").getJsonArray("g").size());

        // The hosts list replaces the group's hosts, leaving only grouped-b.
        console.post("/config/hostGroups/update", "{\"id\":" + id + ",\"name\":\"Grouped 2\",\"description\":\"d2\",\"enabled\":false,\"hosts\":[{\"id\":" + hostB + "}]}");
        JsonObject read = json(console.get("/config/hostGroups/hostGroup?id=" + id));
        assertEquals("Grouped 2", read.getString("name"));
        assertFalse(read.getBoolean("enabled"));
        assertEquals(List.of("grouped-b"), read.getJsonArray("hosts").stream().map(h -> h.asJsonObject().getString("hostname")).toList());

        console.delete("/config/hostGroups/remove", "{\"id\":" + id + "}");
        assertEquals("", console.get("/config/hostGroups/hostGroup?id=" + id));
    }

    @Test
    void proxyHostsReplaceTheProxyCache() throws Exception {
        int agentId = checkHost("proxied-agent");
        // The plain password is sent on create. The read below returns the fixed
        // "LookingForSomething?=)" instead, while the DAO holds it encrypted under the key file's
        // proxyKey.
        console.post("/config/createProxyHost", "{\"name\":\"Office proxy\",\"description\":\"d\",\"hostname\":\"127.0.0.1\",\"port\":8401,\"userName\":\"proxy-user\",\"password\":\"proxy-secret\"}");
        int id = idOf(json(console.get("/config/allProxyHosts.json?search=Office")).getJsonArray("proxyHosts"), "Office proxy");
        assertTrue(idOf(json(console.post("/config/searchProxyHosts", "{\"search\":\"Office\"}")).getJsonArray("proxyHosts"), "Office proxy") > 0);
        JsonObject read = json(console.get("/config/getProxyHostById.json?id=" + id)).getJsonObject("proxyHost");
        assertEquals("LookingForSomething?=)", read.getString("password"));
        String proxyKey = GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "proxyKey");
        assertEquals("proxy-secret", GenericFunctions.unmaskString(proxyDao.getProxyHostById(id).getEncryptedPassword(), proxyKey));

        // Creating a proxy queues REPLACE_CACHE with PROXY_HOSTS for the agent host. Running this
        // controller's actions puts the proxy into its CachedObjects.proxyHosts.
        assertTrue(queued(agentId, NodeAction.REPLACE_CACHE, "PROXY_HOSTS"));
        runNodeActions();
        assertTrue(CachedObjects.proxyHosts.stream().anyMatch(p -> p.getId() == id));

        // Sending the placeholder back as the password leaves the stored password unchanged, while
        // the port changes to 8402.
        console.post("/config/updateProxyHost", "{\"id\":" + id + ",\"name\":\"Office proxy 2\",\"description\":\"d\",\"hostname\":\"localhost\",\"port\":8402,\"userName\":\"proxy-user\",\"password\":\"LookingForSomething?=)\"}");
        read = json(console.get("/config/getProxyHostById.json?id=" + id)).getJsonObject("proxyHost");
        assertEquals(8402, read.getInt("port"));
        assertEquals("proxy-secret", GenericFunctions.unmaskString(proxyDao.getProxyHostById(id).getEncryptedPassword(), proxyKey), "the placeholder keeps the password");

        // Removal must reach the cache as well, so the queued actions are run before checking
        // CachedObjects.
        console.delete("/config/removeProxyHost", "{\"id\":" + id + "}");
        runNodeActions();
        assertEquals(0, idOf(json(console.get("/config/allProxyHosts.json")).getJsonArray("proxyHosts"), "Office proxy 2"));
        assertTrue(CachedObjects.proxyHosts.stream().noneMatch(p -> p.getId() == id));
    }

    String period(String description, String start, String end, int dayOfWeek, int checkGroupId) {
        // The JSON holds one check group, no checks and no dashboard groups. dayOfWeek is a
        // number, and 7 is read back as ALL.
        return "{\"description\":\"" + description + "\",\"enabled\":true,\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\",\"dayOfWeek\":" + dayOfWeek
                + ",\"checks\":[],\"groups\":[{\"id\":" + checkGroupId + "}],\"dashboardGroups\":[]}";
    }

    boolean inMaintenance(int checkGroupId) throws Exception {
        // Builds a probe check that carries only the given check group id. Its own id and its
        // dashboard group id are 0, and maintenanceOverride is false.
        return checkAuxiliary.isCheckInMaintenanceMode(CheckDTO.builder().id(0).maintenanceOverride(false)
                .checkGroup(CheckGroupDTO.builder().id(checkGroupId).dashboardGroup(DashboardGroupDTO.builder().id(0).build()).build()).build());
    }

    @Test
    void maintenancePeriods() throws Exception {
        int groupId = checkGroup("In maintenance", dashboardGroup("Maintained"));
        // Date.getDay counts 0 for Sunday to 6 for Saturday.
        int today = new Date().getDay();
        console.post("/config/createMaintenancePeriod", period("Today", "00:00", "23:59", today, groupId));
        JsonArray periods = json(console.get("/config/allMaintenancePeriods.json?search=Today")).getJsonArray("maintenancePeriods");
        int id = periods.getJsonObject(0).getInt("id");
        assertEquals(1, periods.size());
        JsonObject read = json(console.get("/config/getMaintenancePeriodById.json?id=" + id)).getJsonObject("maintenancePeriod");
        assertEquals(groupId, read.getJsonArray("groups").getJsonObject(0).getInt("id"));

        // Either the cache refresh is still queued or the group is already in maintenance, because
        // the cache may already hold the period.
        assertTrue(queued(ApplicationConfiguration.thisHost.getId(), NodeAction.REPLACE_CACHE, "SCHEDULED_MAINTENANCE") || inMaintenance(groupId));
        runNodeActions();
        assertTrue(inMaintenance(groupId), "a period that covers now puts the group's checks into maintenance");

        // substring(1) drops the leading brace of the period JSON so the id joins the same object:
        // "{\"id\":5," followed by "\"description\":\"Tomorrow\",…". (today + 1) % 7 wraps
        // Saturday's 6 round to Sunday's 0.
        console.post("/config/updateMaintenancePeriod", "{\"id\":" + id + "," + period("Tomorrow", "00:00", "23:59", (today + 1) % 7, groupId).substring(1));
        read = json(console.get("/config/getMaintenancePeriodById.json?id=" + id)).getJsonObject("maintenancePeriod");
        assertEquals("Tomorrow", read.getString("description"));
        assertEquals((today + 1) % 7, read.getInt("dayOfWeek"));
        runNodeActions();
        assertFalse(inMaintenance(groupId), "a period of another weekday does not cover now");

        console.delete("/config/removeMaintenancePeriod", "{\"id\":" + id + "}");
        assertEquals("", console.get("/config/getMaintenancePeriodById.json?id=" + id));
    }

    @Test
    void maintenanceWindowsEveryDayAndAcrossMidnight() throws Exception {
        int groupId = checkGroup("Every day", dashboardGroup("Daily"));
        // A window may not run past midnight: start after end is refused
        assertEquals("", console.post("/config/createMaintenancePeriod", period("Overnight", "22:00", "02:00", 7, groupId)));
        assertTrue(json(console.get("/config/allMaintenancePeriods.json?search=Overnight")).getJsonArray("maintenancePeriods").isEmpty());

        console.post("/config/createMaintenancePeriod", period("All day, every day", "00:00", "23:59", 7, groupId));
        runNodeActions();
        assertTrue(inMaintenance(groupId));
        assertEquals("ALL", json(console.get("/config/allMaintenancePeriods.json?search=every")).getJsonArray("maintenancePeriods").getJsonObject(0).getString("dayOfWeekName"));
    }

    @Test
    void notificationsForEachTypeAndSelection() throws Exception {
        int dashboardGroupId = dashboardGroup("Notified");
        int checkGroupId = checkGroup("Notified checks", dashboardGroupId);
        int hostId = checkHost("notified-agent");
        // The check is created through the DAO and disabled. Only its id is kept for the
        // notification's check list.
        int checkId = checkDao.createCheck(CheckDTO.builder().name("notified ping").description("d").hostname("127.0.0.1").checkType(CheckType.PING).enabled(false)
                .checkFrequency(60).alertFailureCount(1).resultRetentionDays(1).maintenanceOverride(false).lastCheckTimestamp(new Date(0))
                .lastScheduledTime(new Date(0)).checkGroup(CheckGroupDTO.builder().id(checkGroupId).build()).checkHost(ApplicationConfiguration.thisHost)
                .lastUpdateUserId(1).lastUpdateTime(new Date()).build()).getId();

        // Every selection is SELECTED with one entry each, except checkTypes, which holds two.
        String email = "{\"name\":\"Mail\",\"description\":\"d\",\"enabled\":true,\"type\":\"EMAIL_ALERT\",\"preAlertWarnings\":false,\"repeatNotifications\":true,\"sendResolved\":true,"
                + "\"checkSelection\":\"SELECTED\",\"checks\":[{\"id\":" + checkId + "}],\"checkTypeSelection\":\"SELECTED\",\"checkTypes\":[\"PING\",\"URL\"],"
                + "\"groupSelection\":\"SELECTED\",\"checkGroups\":[{\"id\":" + checkGroupId + "}],\"dashboardGroupSelection\":\"SELECTED\",\"dashboardGroups\":[{\"id\":" + dashboardGroupId + "}],"
                + "\"checkHostSelection\":\"SELECTED\",\"checkHosts\":[{\"id\":" + hostId + "}],"
                + "\"config\":{\"emailAddresses\":[{\"emailAddress\":\"ops@example.org\"}],\"emailSubject\":\"Down\"}}";
        int id = json(console.post("/config/notifications/create", email)).getInt("id");
        JsonObject read = json(console.get("/config/notifications/getById?id=" + id)).getJsonObject("NotificationDTO");
        assertEquals("notified ping", read.getJsonArray("checks").getJsonObject(0).getString("name"));
        // The two types may come back in either order, so they are sorted before comparing.
        assertEquals(List.of("PING", "URL"), read.getJsonArray("checkTypes").stream().map(t -> ((jakarta.json.JsonString) t).getString()).sorted().toList());
        assertEquals("Notified checks", read.getJsonArray("checkGroups").getJsonObject(0).getString("name"));
        assertEquals("Notified", read.getJsonArray("dashboardGroups").getJsonObject(0).getString("name"));
        assertEquals("notified-agent", read.getJsonArray("checkHosts").getJsonObject(0).getString("hostname"));
        assertEquals("ops@example.org", read.getJsonObject("config").getJsonArray("emailAddresses").getJsonObject(0).getString("emailAddress"));

        // The update switches the type to GENERIC_WEBHOOK and omits checkTypes and emailAddresses.
        // Both read back empty, so the update replaces those values rather than merging them.
        console.post("/config/notifications/update", "{\"id\":" + id + ",\"name\":\"Mail\",\"description\":\"d\",\"enabled\":false,\"type\":\"GENERIC_WEBHOOK\",\"preAlertWarnings\":true,"
                + "\"repeatNotifications\":false,\"sendResolved\":false,\"checkSelection\":\"ALL\",\"dashboardGroupSelection\":\"NONE\",\"checkHostSelection\":\"ALL\","
                + "\"config\":{\"genericWebhookUrl\":\"http://127.0.0.1:8401/hook\",\"genericWebhookMethod\":\"POST\",\"genericWebhookHeaders\":[{\"name\":\"X-Key\",\"value\":\"k\"}]}}");
        read = json(console.get("/config/notifications/getById?id=" + id)).getJsonObject("NotificationDTO");
        assertEquals("GENERIC_WEBHOOK", read.getString("type"));
        assertEquals("ALL", read.getString("checkSelection"));
        assertEquals("NONE", read.getString("dashboardGroupSelection"));
        assertEquals("ALL", read.getString("checkHostSelection"));
        assertTrue(read.getJsonArray("checkTypes").isEmpty());
        assertTrue(read.getJsonObject("config").getJsonArray("emailAddresses").isEmpty());
        assertEquals("X-Key", read.getJsonObject("config").getJsonArray("genericWebhookHeaders").getJsonObject(0).getString("name"));

        String opsGenie = "{\"name\":\"Pager\",\"description\":\"d\",\"enabled\":true,\"type\":\"OPSGENIE_ALERT\",\"preAlertWarnings\":false,\"repeatNotifications\":false,\"sendResolved\":true,"
                + "\"config\":{\"opsGenieUrl\":\"http://127.0.0.1:8401\",\"opsGenieKey\":\"k\",\"opsGenieAlertPriority\":\"P1\",\"opsGenieWarningPriority\":\"P4\"}}";
        int opsGenieId = json(console.post("/config/notifications/create", opsGenie)).getInt("id");
        assertEquals("P4", json(console.get("/config/notifications/getById?id=" + opsGenieId)).getJsonObject("NotificationDTO").getJsonObject("config").getString("opsGenieWarningPriority"));
        // An empty search returns every notification, so the count of 2 holds only while no other
        // test in this class creates notifications.
        assertEquals(2, json("{\"n\":" + console.post("/config/notifications/search", "{\"search\":\"\"}") + "}").getJsonArray("n").size());

        console.delete("/config/notifications/remove", "{\"id\":" + id + "}");
        assertEquals("", console.get("/config/notifications/getById?id=" + id));
        assertEquals(1, json("{\"n\":" + console.post("/config/notifications/search", "{\"search\":\"\"}") + "}").getJsonArray("n").size());
    }

    @Test
    void applicationConfigurationChangeRefreshesEveryHost() throws Exception {
        int hostId = checkHost("configured-agent");
        // Only two settings are sent. A REFRESH_CONFIGURATION action is queued for the other host,
        // and running this controller's actions makes the new session timeout visible in
        // ApplicationConfiguration.
        console.post("/config/updateApplicationConfig", "{\"sessionTimeout\":2400,\"smtpPassword\":\"smtp-secret\"}");
        assertTrue(queued(hostId, NodeAction.REFRESH_CONFIGURATION, null));
        runNodeActions();
        assertEquals(2400, ApplicationConfiguration.getSessionTimeout());
        JsonObject config = json(console.get("/config/allApplicationConfig")).getJsonObject("config");
        assertEquals(2400, config.getInt("sessionTimeout"));
        // The SMTP password reads back as the same placeholder that proxy host reads return.
        assertEquals("LookingForSomething?=)", config.getString("smtpPassword"));
    }
}
