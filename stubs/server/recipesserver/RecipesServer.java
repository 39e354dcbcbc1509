/*
 * Replacement for the app's recipes server (its host can't be reached here): a small HTTP server on
 * 127.0.0.1. getAllRecipes.php answers every category of categories.tsv with the recipes of
 * recipes.tsv that name it, as the JSON that Recipe.SaveRecipesTask reads; save_error_bitcoin.php
 * records the posted "error" field. Tests and the start command run it and point Connexion at it.
 */
package recipesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecipesServer {
    private static RecipesServer shared;

    private final HttpServer server;
    private final Path data;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The errors posted to save_error_bitcoin.php, in order. */
    public final List<String> errors = new CopyOnWriteArrayList<>();
    /** While set, every request is answered 500, as a failing server would. */
    public volatile boolean failing;

    public RecipesServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tasty/", this::handle);
        server.start();
    }

    /** The server of this JVM, started on first use, with Connexion pointed at it. */
    public static synchronized RecipesServer shared() throws IOException {
        if (shared == null) {
            shared = new RecipesServer(Paths.get("stubs/server"));
            System.setProperty("cooktasty.api_url", shared.url());
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tasty/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path);
        int status = 200;
        String body;
        if (failing) {
            status = 500;
            body = "server error";
        } else if (path.endsWith("/getAllRecipes.php")) {
            body = allRecipes().toString();
        } else if (path.endsWith("/save_error_bitcoin.php")) {
            errors.add(field(form, "error"));
            body = "{\"saved\":" + errors.size() + "}";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private JsonArray allRecipes() throws IOException {
        List<String> recipeRows = Files.readAllLines(data.resolve("recipes.tsv"), StandardCharsets.UTF_8);
        JsonArray categories = new JsonArray();
        for (String row : Files.readAllLines(data.resolve("categories.tsv"), StandardCharsets.UTF_8)) {
            String[] c = row.split("\t");
            JsonObject category = new JsonObject();
            category.addProperty("id", Integer.parseInt(c[0]));
            category.addProperty("name", c[1]);
            JsonArray recipes = new JsonArray();
            for (String recipeRow : recipeRows) {
                String[] r = recipeRow.split("\t");
                if (!r[1].equals(c[0])) {
                    continue;
                }
                JsonObject recipe = new JsonObject();
                recipe.addProperty("id", Integer.parseInt(r[0]));
                recipe.addProperty("title", r[2]);
                recipe.addProperty("video", r[3]);
                recipe.addProperty("deep_link", r[4]);
                recipe.addProperty("description", r[5]);
                recipe.addProperty("thumbnail", r[6]);
                recipe.addProperty("date", r[7]);
                recipes.add(recipe);
            }
            category.add("recipes", recipes);
            categories.add(category);
        }
        return categories;
    }
}
