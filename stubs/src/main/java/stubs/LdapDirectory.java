package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands for the LDAP directory that an LDAP authentication service of EndPointMonitor signs users in against:
 * UnboundID's in-memory directory server (a real LDAP server), seeded with a bind account and two users.
 * Settings for the authentication service: URL ldap://localhost:PORT, search root ou=people,dc=example,dc=com,
 * user object name uid, bind DN cn=epm-bind,dc=example,dc=com, bind password bindSecret.
 * Start: {@code java -cp ... stubs.LdapDirectory [port]} (see README).
 */
public final class LdapDirectory {

    public static final String BASE = "dc=example,dc=com";
    public static final String BIND_DN = "cn=epm-bind," + BASE;
    public static final String BIND_PASSWORD = "bindSecret";

    /** Seed entries: users dave (password davePass1) and erin (password erinPass1). */
    static final String SEED = String.join("\n",
            "dn: " + BASE, "objectClass: domain", "dc: example", "",
            "dn: " + BIND_DN, "objectClass: person", "cn: epm-bind", "sn: bind", "userPassword: " + BIND_PASSWORD, "",
            "dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people", "",
            "dn: uid=dave,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: dave", "cn: Dave Directory", "sn: Directory",
            "mail: dave@example.com", "userPassword: davePass1", "",
            "dn: uid=erin,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: erin", "cn: Erin Directory", "sn: Directory",
            "mail: erin@example.com", "userPassword: erinPass1", "");

    private LdapDirectory() {
    }

    /** Starts the directory on the port (0: a free one, see getListenPort()) with the seed entries. */
    public static InMemoryDirectoryServer start(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, new LDIFReader(new ByteArrayInputStream(SEED.getBytes(StandardCharsets.UTF_8))));
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8301);
        System.out.println("LDAP directory listening on ldap://localhost:" + server.getListenPort() + " (base " + BASE + ")");
    }
}
