// Stand-in for the Google Tasks API client (Tasks): the service is unreachable, so lists and tasks are kept in memory,
// in one store shared by every client in the process. Objects are copied in and out, as over the wire.
package com.google.b.b.a;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.Json;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.HttpTesting;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.b.b.a.a.c;
import com.google.b.b.a.a.d;
import com.google.b.b.a.a.e;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class a_2 {
    private static final Map<String, c> lists = new LinkedHashMap<>();
    private static final Map<String, Map<String, com.google.b.b.a.a.a_2>> tasks = new HashMap<>();
    private static String defaultId;
    private final com.google.b.a.b.a.a.b.a.a_2 credential;

    a_2(com.google.b.a.b.a.a.b.a.a_2 credential) {
        this.credential = credential;
    }

    /**
     * Not part of the Tasks client: empties the shared store and forgets the default list.
     */
    public static synchronized void reset() {
        lists.clear();
        tasks.clear();
        defaultId = null;
    }

    public Tasklists h() {
        return new Tasklists();
    }

    public TasksOperations i() {
        return new TasksOperations();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String listKey(String id) throws IOException {
        String key = "@default".equals(id) ? defaultId : id;
        if (!lists.containsKey(key)) {
            throw notFound();
        }
        return key;
    }

    private static String taskListKey(String listId, String taskId) throws IOException {
        String key = listKey(listId);
        if (!tasks.get(key).containsKey(taskId)) {
            throw notFound();
        }
        return key;
    }

    /** The service's answer to an unknown id: a 404 with a JSON error body, read as the client reads it. */
    private static GoogleJsonResponseException notFound() throws IOException {
        HttpRequest request = new MockHttpTransport.Builder()
                .setLowLevelHttpResponse(new MockLowLevelHttpResponse().setStatusCode(404).setContentType(Json.MEDIA_TYPE)
                        .setContent("{\"error\":{\"code\":404,\"message\":\"Not Found\"}}"))
                .build().createRequestFactory().buildGetRequest(HttpTesting.SIMPLE_GENERIC_URL);
        request.setThrowExceptionOnExecuteError(false);
        return GoogleJsonResponseException.from(new GsonFactory(), request.execute());
    }

    private static c putList(String id, c list) {
        c stored = list.clone().a(id).setUpdated(new DateTime(System.currentTimeMillis()));
        lists.put(id, stored);
        tasks.putIfAbsent(id, new LinkedHashMap<>());
        return stored.clone();
    }

    private static com.google.b.b.a.a.a_2 putTask(String key, String id, com.google.b.b.a.a.a_2 task) {
        com.google.b.b.a.a.a_2 stored = task.clone().setId(id).setUpdated(new DateTime(System.currentTimeMillis()));
        if (stored.h() == null) {
            stored.setStatus("needsAction");
        }
        tasks.get(key).put(id, stored);
        return stored.clone();
    }

    interface Call<T> {
        T run() throws IOException;
    }

    public class Req<T> {
        private final Call<T> call;

        Req(Call<T> call) {
            this.call = call;
        }

        public T e() throws IOException {
            // Any selected account name passes and no token is requested, unlike the real client,
            // which authenticates each request.
            if (credential.getSelectedAccountName() == null) {
                throw new com.google.b.a.b.a.a.b.a.e(credential.newChooseAccountIntent());
            }
            synchronized (a_2.class) {
                if (!lists.containsKey(defaultId)) {
                    // Creates the default list on the first request after a reset, since the
                    // service gives every account one.
                    putList(defaultId = newId(), new c().b("My Tasks"));
                }
                return call.run();
            }
        }
    }

    public class Tasklists {
        public Req<d> a() {
            return new Req<>(() -> new d().setItems(lists.values().stream().map(c::clone).collect(Collectors.toList())));
        }

        public Req<c> b(String id) {
            return new Req<>(() -> lists.get(listKey(id)).clone());
        }

        public Req<c> a(c list) {
            return new Req<>(() -> putList(newId(), list));
        }

        public Req<c> a(String id, c list) {
            return new Req<>(() -> putList(listKey(id), list));
        }

        public Req<Void> a(String id) {
            return new Req<>(() -> {
                String key = listKey(id);
                lists.remove(key);
                tasks.remove(key);
                return null;
            });
        }
    }

    public class TasksOperations {
        public Req<e> a(String listId) {
            return new Req<>(() -> {
                List<com.google.b.b.a.a.a_2> items = tasks.get(listKey(listId)).values().stream()
                        .map(com.google.b.b.a.a.a_2::clone).collect(Collectors.toList());
                return new e().setItems(items.isEmpty() ? null : items);
            });
        }

        public Req<com.google.b.b.a.a.a_2> a(String listId, com.google.b.b.a.a.a_2 task) {
            return new Req<>(() -> putTask(listKey(listId), newId(), task));
        }

        public Req<com.google.b.b.a.a.a_2> a(String listId, String taskId, com.google.b.b.a.a.a_2 task) {
            return new Req<>(() -> putTask(taskListKey(listId, taskId), taskId, task));
        }

        public Req<Void> a(String listId, String taskId) {
            return new Req<>(() -> {
                tasks.get(taskListKey(listId, taskId)).remove(taskId);
                return null;
            });
        }
    }
}
