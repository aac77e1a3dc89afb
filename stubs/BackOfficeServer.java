/*
 * Stands in for the back-office server that the app receives its masters from and sends its
 * counted rows to; the real server can't be had. Run it from the project's root:
 *
 *     java stubs/BackOfficeServer.java PORT [FOLDER]
 *
 * It listens on 127.0.0.1:PORT. GET /getclientslist and GET /getgoodslist build the CLIENTSLIST
 * and GOODSLIST that XMLParserClients and XMLParserGoods read from stubs/clients.txt and
 * stubs/goods.txt, read anew at each request. POST /sendgoodsqtylist appends each GOODSQTYLIST to
 * FOLDER/received.xml (a new temporary folder when none is given) and prints a one-line summary.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BackOfficeServer {
    static final String[] CLIENT_TAGS = {"TY", "CD", "NM"};
    // The first four goods fields are text; the box sizes, price and stock count are numbers.
    static final String[] GOODS_TAGS = {"BC", "NO", "NM", "AL", "BQ1", "BQ2", "BQ3", "RP1", "SC"};

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = args.length > 1 ? Files.createDirectories(Path.of(args[1])) : Files.createTempDirectory("backoffice");
        Path received = folder.resolve("received.xml");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getclientslist", exchange ->
                reply(exchange, 200, list("CLIENTSLIST", "CLIENT", CLIENT_TAGS, 3, Path.of("stubs", "clients.txt"))));
        server.createContext("/getgoodslist", exchange ->
                reply(exchange, 200, list("GOODSLIST", "GOODS", GOODS_TAGS, 4, Path.of("stubs", "goods.txt"))));
        server.createContext("/sendgoodsqtylist", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
                Files.write(received, (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                Element client = (Element) doc.getElementsByTagName("CLIENT").item(0);
                System.out.println("Received: trade type " + text(client, "TY") + ", client " + text(client, "CD")
                        + ", " + doc.getElementsByTagName("GQ").getLength() + " rows");
                reply(exchange, 200, "OK");
            } catch (Exception e) {
                System.out.println("Refused a list that is not a GOODSQTYLIST: " + e);
                reply(exchange, 400, "not a GOODSQTYLIST");
            }
        });
        server.start();
        System.out.println("Back-office stand-in on http://127.0.0.1:" + port + ", recording to " + received);
    }

    /**
     * One element a line of the data file, its fields split by '|' in the order of tags; blank
     * lines and lines starting with '#' are skipped, IDs count from 1, and an empty number is 0.
     */
    static String list(String root, String element, String[] tags, int textFields, Path file) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
        int id = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", -1);
            xml.append("<" + element + "><ID>" + (++id) + "</ID>");
            for (int i = 0; i < tags.length; i++) {
                String value = i < fields.length ? fields[i].trim() : "";
                if (value.isEmpty() && i >= textFields) value = "0";
                xml.append("<" + tags[i] + ">" + escape(value) + "</" + tags[i] + ">");
            }
            xml.append("</" + element + ">");
        }
        return xml.append("</" + root + ">").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String text(Element parent, String tag) {
        return parent == null || parent.getElementsByTagName(tag).getLength() == 0 ? "" : parent.getElementsByTagName(tag).item(0).getTextContent();
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
