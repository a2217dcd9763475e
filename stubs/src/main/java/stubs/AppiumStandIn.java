package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stands in for an Appium server (UiAutomator2 driver) with an Android device, for AndroidCheckService.
 * It answers the W3C WebDriver calls that the io.appium java-client makes, over a screen description loaded from
 * an XML file (a UI hierarchy in the form of Appium's page source) at each new session:
 * elements are found by xpath (javax.xml.xpath) or accessibility id (content-desc); click, send keys (W3C actions),
 * screen orientation, "mobile: swipeGesture", page source, screenshot (drawn from the elements' bounds), logcat
 * (what the device did), quit. What a click or swipe does is said by the description: a Spinner shows its
 * CheckedTextView options and a clicked option becomes its text; reveals="X" and swipe-DIRECTION-reveals="X" show
 * the element whose content-desc is X; orientation="LANDSCAPE" shows an element only in that orientation.
 * Start: java -cp stubs/target/classes stubs.AppiumStandIn [port (4723)] screen.xml
 */
public class AppiumStandIn {

    private static final String ELEMENT_KEY = "element-6066-11e4-a52e-4f735466cecf";
    private static final Pattern PATH = Pattern.compile("/session/([^/]+)(/.*)?");

    private final HttpServer server;
    private final File screenFile;
    private String sessionId;
    private Document screen;
    private final List<Element> elements = new ArrayList<>();
    private final List<JsonObject> logcat = new ArrayList<>();
    private String orientation = "PORTRAIT";
    private Element pointerTarget;
    private Element focused;
    private int pointerX;
    private int pointerY;

    public AppiumStandIn(int port, File screenFile) throws Exception {
        this.screenFile = screenFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        AppiumStandIn standIn = args.length > 1 ? new AppiumStandIn(Integer.parseInt(args[0]), new File(args[1])) : new AppiumStandIn(4723, new File(args[0]));
        standIn.start();
        System.out.println("Appium stand-in listening on port " + standIn.server.getAddress().getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/wd/hub", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = body.isBlank() ? JsonValue.EMPTY_JSON_OBJECT : Json.createReader(new StringReader(body)).readObject();
            if (method.equals("POST") && path.equals("/session")) {
                reply(exchange, 200, newSession(request));
                return;
            }
            if (path.equals("/status")) {
                reply(exchange, 200, Json.createObjectBuilder().add("ready", true).add("message", "stand-in").build());
                return;
            }
            Matcher matcher = PATH.matcher(path);
            // Only the most recent session is served: a new POST /session replaces sessionId, so
            // older session ids get 404 here. Appium, by contrast, can keep several sessions open
            // at once.
            if (!matcher.matches() || !matcher.group(1).equals(sessionId)) {
                error(exchange, 404, "invalid session id", "No active session " + path);
                return;
            }
            String command = matcher.group(2) == null ? "" : matcher.group(2);
            reply(exchange, 200, command(method, command, request));
        } catch (NoSuchElement e) {
            error(exchange, 404, "no such element", e.getMessage());
        } catch (Exception e) {
            error(exchange, 500, "unknown error", String.valueOf(e));
        }
    }

    private JsonValue newSession(JsonObject request) throws Exception {
        JsonObject capabilities = request.getJsonObject("capabilities");
        JsonObject always = capabilities.getJsonObject("alwaysMatch") == null ? JsonValue.EMPTY_JSON_OBJECT : capabilities.getJsonObject("alwaysMatch");
        var merged = Json.createObjectBuilder(always);
        JsonArray firstMatch = capabilities.getJsonArray("firstMatch");
        if (firstMatch != null && !firstMatch.isEmpty()) {
            // Only the first firstMatch entry is merged and the rest are ignored, unlike the W3C
            // new-session rule, which tries each entry in turn.
            firstMatch.getJsonObject(0).forEach(merged::add);
        }
        JsonObject caps = merged.build();
        // Any automationName other than UiAutomator2 fails here with a 500 unknown error, while an
        // Appium server serves whichever drivers are installed.
        if (!"uiautomator2".equalsIgnoreCase(caps.getString("appium:automationName", ""))) {
            throw new IllegalArgumentException("Only the UiAutomator2 automation is served");
        }
        sessionId = UUID.randomUUID().toString();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        screen = factory.newDocumentBuilder().parse(screenFile);
        elements.clear();
        logcat.clear();
        orientation = caps.getString("appium:orientation", "PORTRAIT").toUpperCase();
        focused = null;
        pointerTarget = null;
        log("ActivityManager", "Start proc " + caps.getString("appium:appPackage", "") + "/" + caps.getString("appium:appActivity", ""));
        refreshDisplayed();
        return Json.createObjectBuilder().add("sessionId", sessionId)
                .add("capabilities", Json.createObjectBuilder(caps).add("platformName", "Android").add("appium:automationName", "UiAutomator2")).build();
    }

    private JsonValue command(String method, String command, JsonObject request) throws Exception {
        if (method.equals("DELETE") && command.isEmpty()) {
            sessionId = null;
            return JsonValue.NULL;
        }
        if (command.equals("/elements") || command.equals("/element")) {
            List<Element> found = find(request.getString("using"), request.getString("value"));
            if (command.equals("/element")) {
                if (found.isEmpty()) {
                    throw new NoSuchElement(request.getString("value"));
                }
                return reference(found.get(0));
            }
            JsonArrayBuilder list = Json.createArrayBuilder();
            found.forEach(element -> list.add(reference(element)));
            return list.build();
        }
        if (command.startsWith("/element/")) {
            String[] parts = command.split("/");
            // An unknown element id throws IndexOutOfBoundsException and so answers 500 unknown
            // error, unlike WebDriver, which answers 404 no such element.
            Element element = elements.get(Integer.parseInt(parts[2]));
            switch (parts.length > 3 ? parts[3] : "") {
                case "name":
                    return Json.createValue(element.getTagName());
                case "attribute":
                    String name = parts[4].equals("class") ? null : parts[4];
                    return name == null ? Json.createValue(element.getTagName())
                            : element.hasAttribute(name) ? Json.createValue(element.getAttribute(name)) : JsonValue.NULL;
                case "text":
                    return Json.createValue(element.getAttribute("text"));
                case "rect":
                    int[] b = bounds(element);
                    return Json.createObjectBuilder().add("x", b[0]).add("y", b[1]).add("width", b[2] - b[0]).add("height", b[3] - b[1]).build();
                case "displayed":
                    return "true".equals(element.getAttribute("displayed")) ? JsonValue.TRUE : JsonValue.FALSE;
                case "click":
                    click(element);
                    return JsonValue.NULL;
                case "value":
                    type(element, request.getString("text"));
                    return JsonValue.NULL;
                default:
                    throw new IllegalArgumentException("Element command not served: " + command);
            }
        }
        switch (command) {
            case "/actions":
                perform(request.getJsonArray("actions"));
                return JsonValue.NULL;
            case "/orientation":
                if (method.equals("POST")) {
                    orientation = request.getString("orientation").toUpperCase();
                    screen.getDocumentElement().setAttribute("rotation", orientation.equals("LANDSCAPE") ? "1" : "0");
                    log("WindowManager", "Rotation changed to " + orientation);
                    refreshDisplayed();
                    return JsonValue.NULL;
                }
                return Json.createValue(orientation);
            case "/execute/sync":
                String script = request.getString("script");
                // Any other script, including other "mobile:" commands, gives a 500 here, while
                // UiAutomator2 serves many of them.
                if (!script.equals("mobile: swipeGesture")) {
                    throw new IllegalArgumentException("Script not served: " + script);
                }
                swipe(request.getJsonArray("args").getJsonObject(0));
                return JsonValue.NULL;
            case "/source":
                StringWriter source = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(screen), new StreamResult(source));
                return Json.createValue(source.toString());
            case "/screenshot":
                return Json.createValue(screenshot());
            case "/log":
            // The requested log type is ignored: every logcat entry is returned and then dropped.
            // Appium answers only with the log type asked for.
            case "/se/log":
                JsonArrayBuilder entries = Json.createArrayBuilder();
                logcat.forEach(entries::add);
                logcat.clear();
                return entries.build();
            // Timeouts are accepted and ignored, so no implicit wait applies and a missing element
            // fails at once. Appium waits for the implicit timeout before failing a find.
            case "/timeouts":
                return JsonValue.NULL;
            default:
                throw new IllegalArgumentException("Command not served: " + method + " " + command);
        }
    }

    private List<Element> find(String using, String value) throws Exception {
        List<Element> found = new ArrayList<>();
        if (using.equals("accessibility id")) {
            NodeList all = screen.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element element = (Element) all.item(i);
                if (value.equals(element.getAttribute("content-desc")) && "true".equals(element.getAttribute("displayed"))) {
                    found.add(element);
                }
            }
        } else if (using.equals("xpath")) {
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(value, screen, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element element) {
                    found.add(element);
                }
            }
        } else {
            // Only accessibility id and xpath are served. Strategies that UiAutomator2 accepts,
            // such as id, class name and -android uiautomator, give a 500 here.
            throw new IllegalArgumentException("Locator strategy not served: " + using);
        }
        return found;
    }

    private JsonObject reference(Element element) {
        int index = elements.indexOf(element);
        if (index < 0) {
            elements.add(element);
            index = elements.size() - 1;
        }
        return Json.createObjectBuilder().add(ELEMENT_KEY, String.valueOf(index)).add("ELEMENT", String.valueOf(index)).build();
    }

    /** Runs W3C actions tick by tick: pointer moves (to an element or a point), pointer down/up (a tap) and key presses. */
    private void perform(JsonArray sources) {
        int ticks = sources.stream().mapToInt(source -> source.asJsonObject().getJsonArray("actions").size()).max().orElse(0);
        for (int tick = 0; tick < ticks; tick++) {
            for (JsonValue value : sources) {
                JsonArray actions = value.asJsonObject().getJsonArray("actions");
                if (tick >= actions.size()) {
                    continue;
                }
                JsonObject action = actions.getJsonObject(tick);
                // Only pointerMove, pointerUp and keyDown have an effect. A pause takes no time
                // here, unlike WebDriver, which waits for its duration, and a pointerUp alone
                // counts as a tap.
                switch (action.getString("type")) {
                    case "pointerMove":
                        // A move whose origin is "pointer" leaves the pointer where it was, unlike
                        // WebDriver, which offsets it by x and y from its current position.
                        JsonValue origin = action.get("origin");
                        if (origin != null && origin.getValueType() == JsonValue.ValueType.OBJECT) {
                            pointerTarget = elements.get(Integer.parseInt(origin.asJsonObject().getString(ELEMENT_KEY)));
                            int[] b = bounds(pointerTarget);
                            pointerX = (b[0] + b[2]) / 2;
                            pointerY = (b[1] + b[3]) / 2;
                        } else if (origin == null || "viewport".equals(((jakarta.json.JsonString) origin).getString())) {
                            pointerX = action.getInt("x", 0);
                            pointerY = action.getInt("y", 0);
                            pointerTarget = elementAt(pointerX, pointerY);
                        }
                        break;
                    case "pointerUp":
                        if (pointerTarget != null) {
                            click(pointerTarget);
                        }
                        break;
                    case "keyDown":
                        if (focused != null) {
                            type(focused, action.getString("value"));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void click(Element element) {
        log("ViewRootImpl", "Click on " + describe(element));
        focused = element;
        if (element.getTagName().equals("android.widget.Spinner")) {
            NodeList options = element.getElementsByTagName("android.widget.CheckedTextView");
            for (int i = 0; i < options.getLength(); i++) {
                ((Element) options.item(i)).setAttribute("displayed", "true");
                ((Element) options.item(i)).setAttribute("clickable", "true");
            }
        } else if (element.getTagName().equals("android.widget.CheckedTextView") && element.getParentNode() instanceof Element spinner) {
            spinner.setAttribute("text", element.getAttribute("text"));
            NodeList options = spinner.getElementsByTagName("android.widget.CheckedTextView");
            for (int i = 0; i < options.getLength(); i++) {
                ((Element) options.item(i)).setAttribute("displayed", "false");
                ((Element) options.item(i)).setAttribute("checked", String.valueOf(options.item(i) == element));
            }
        }
        reveal(element.getAttribute("reveals"));
    }

    private void type(Element element, String text) {
        if (!element.getTagName().equals("android.widget.EditText")) {
            return;
        }
        String typed = element.getAttribute("typed") + text;
        element.setAttribute("typed", typed);
        element.setAttribute("text", "true".equals(element.getAttribute("password")) ? "•".repeat(typed.length()) : typed);
        log("InputMethodManager", "Text entered in " + describe(element));
    }

    private void swipe(JsonObject area) {
        String direction = area.getString("direction").toLowerCase();
        // Only the swipe's direction and its left/top point are used, and width, height and
        // percent are ignored. UiAutomator2 swipes across the whole given area.
        Element element = elementAt(area.getInt("left"), area.getInt("top"));
        log("InputDispatcher", "Swipe " + direction + " from " + area.getInt("left") + "," + area.getInt("top"));
        for (Element candidate = element; candidate != null; candidate = candidate.getParentNode() instanceof Element parent ? parent : null) {
            if (candidate.hasAttribute("swipe-" + direction + "-reveals")) {
                reveal(candidate.getAttribute("swipe-" + direction + "-reveals"));
                return;
            }
        }
    }

    private void reveal(String contentDesc) {
        if (contentDesc == null || contentDesc.isEmpty()) {
            return;
        }
        NodeList all = screen.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (contentDesc.equals(element.getAttribute("content-desc"))) {
                element.setAttribute("hidden", "false");
            }
        }
        refreshDisplayed();
    }

    /** An element is displayed unless hidden, shown only in another orientation, or an option of a closed spinner. */
    private void refreshDisplayed() {
        NodeList all = screen.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (element.getTagName().equals("android.widget.CheckedTextView") || element.getTagName().equals("hierarchy")) {
                if (!element.hasAttribute("displayed")) {
                    element.setAttribute("displayed", "false");
                }
                continue;
            }
            boolean shown = !"true".equals(element.getAttribute("hidden"))
                    && (!element.hasAttribute("orientation") || element.getAttribute("orientation").equalsIgnoreCase(orientation));
            element.setAttribute("displayed", String.valueOf(shown));
        }
    }

    private Element elementAt(int x, int y) {
        Element found = null;
        NodeList all = screen.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            int[] b = bounds(element);
            if ("true".equals(element.getAttribute("displayed")) && x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
                found = element;
            }
        }
        return found;
    }

    private static int[] bounds(Element element) {
        Matcher m = Pattern.compile("\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]").matcher(element.getAttribute("bounds"));
        return m.matches() ? new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) }
                : new int[] { 0, 0, 0, 0 };
    }

    private String screenshot() throws Exception {
        boolean landscape = orientation.equals("LANDSCAPE");
        // The screenshot is drawn rather than captured: a 360x640 (or 640x360) image with each
        // displayed element's outline at a third of its bounds. Appium returns the device's actual
        // screen.
        BufferedImage image = new BufferedImage(landscape ? 640 : 360, landscape ? 360 : 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.DARK_GRAY);
        NodeList all = screen.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if ("true".equals(element.getAttribute("displayed"))) {
                int[] b = bounds(element);
                graphics.drawRect(b[0] / 3, b[1] / 3, (b[2] - b[0]) / 3, (b[3] - b[1]) / 3);
                graphics.drawString(element.getAttribute("text"), b[0] / 3 + 2, b[1] / 3 + 12);
            }
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String describe(Element element) {
        return element.getTagName() + (element.getAttribute("content-desc").isEmpty() ? "" : " '" + element.getAttribute("content-desc") + "'");
    }

    private void log(String tag, String message) {
        logcat.add(Json.createObjectBuilder().add("timestamp", System.currentTimeMillis()).add("level", "INFO").add("message", "I/" + tag + ": " + message).build());
    }

    private static void reply(HttpExchange exchange, int status, JsonValue value) {
        send(exchange, status, Json.createObjectBuilder().add("value", value).build().toString());
    }

    private static void error(HttpExchange exchange, int status, String error, String message) {
        send(exchange, status, Json.createObjectBuilder().add("value", Json.createObjectBuilder().add("error", error).add("message", message).add("stacktrace", "")).build().toString());
    }

    private static void send(HttpExchange exchange, int status, String body) {
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static class NoSuchElement extends Exception {
        NoSuchElement(String message) {
            super(message);
        }
    }
}
