/*
 * Describes a task list identified by a string id, with a name, a googleId, a colour, an ordering
 * choice and a modification time. A few fixed lists with ids beginning with @ are built from
 * string resources when the class loads. Four of them are registered as virtual lists, which
 * always report the default ordering. Equality and hash use only the id. Lists convert to and from
 * JSON through one shared Gson instance, and to and from a c object that carries the name and
 * googleId.
 */
package com.du.android.core.model;

import com.du.android.core.DuApplication;
import com.du.android.core.R;
import com.google.b.b.a.a.c;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TaskList implements Serializable {

    public enum Ordering {
        DEFAULT,
        POSITION,
        ALPHABETIC
    }

    public static final String DEFAULT_LIST_ID = "@default";

    private static final Gson serializer = new Gson();

    /**
     * These constants read string resources when the class loads, so DuApplication.getContext()
     * must already return a usable context by then.
     */
    public static final TaskList OVERVIEW = new TaskList(DuApplication.getContext().getString(R.string.overview), "@overview");
    public static final TaskList CALENDARS = new TaskList(DuApplication.getContext().getString(R.string.calendars), "@calendars");
    public static final TaskList COMPLETED = new TaskList(DuApplication.getContext().getString(R.string.completed), "@completed");
    public static final TaskList CREATE_NEW = new TaskList(DuApplication.getContext().getString(R.string.add_task_list), "@create_new");
    public static final TaskList BIRTHDAYS = new TaskList("Birthdays", "@birthdays");
    /**
     * Must stay below the constants it reads; if declared earlier, createVirtualLists would see
     * them still null. CREATE_NEW is left out, so it does not count as virtual.
     */
    public static final Map<String, TaskList> VIRTUAL_LISTS = createVirtualLists();

    private String id;
    /**
     * The fields marked Exclude are skipped only by Gson instances configured with
     * AnnotationExclusionStrategy.
     */
    @AnnotationExclusionStrategy.Exclude
    private String name;
    @AnnotationExclusionStrategy.Exclude
    private String googleId;
    @AnnotationExclusionStrategy.Exclude
    private int color = 0;
    @AnnotationExclusionStrategy.Exclude
    private Ordering ordering = Ordering.DEFAULT;
    @AnnotationExclusionStrategy.Exclude
    private long modifiedDate;

    public TaskList() {
    }

    public TaskList(String id) {
        this.id = id;
    }

    private TaskList(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Each new list gets a random UUID as its id, so two lists created with the same name are
     * distinct and unequal.
     */
    public static TaskList create(String name) {
        TaskList list = new TaskList();
        list.setName(name);
        list.setId(UUID.randomUUID().toString());
        return list;
    }

    private static Map<String, TaskList> createVirtualLists() {
        Map<String, TaskList> map = new HashMap<>();
        map.put(OVERVIEW.id, OVERVIEW);
        map.put(CALENDARS.id, CALENDARS);
        map.put(COMPLETED.id, COMPLETED);
        map.put(BIRTHDAYS.id, BIRTHDAYS);
        return map;
    }

    /**
     * The name comes from b() and googleId from a(). The id is a fresh random one, not taken from
     * the argument.
     */
    public static TaskList fromGoogleList(c googleTaskList) {
        TaskList list = create(googleTaskList.b());
        list.setGoogleId(googleTaskList.a());
        return list;
    }

    /**
     * Null input gives null rather than an exception.
     */
    public static TaskList fromJson(String json) {
        return json == null ? null : serializer.fromJson(json, TaskList.class);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof TaskList && Objects.equal(this.id, ((TaskList) o).getId());
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Virtual lists always get the default comparator, because getOrdering ignores their stored
     * ordering.
     */
    public Comparator<Task> getComparator() {
        final Comparator<Task> comparator;
        switch (getOrdering()) {
            case POSITION: {
                comparator = Task.POSITION_COMPARATOR;
                break;
            }
            case ALPHABETIC: {
                comparator = Task.ALPHABETIC_COMPARATOR;
                break;
            }
            default: {
                comparator = Task.DEFAULT_COMPARATOR;
            }
        }
        return comparator;
    }

    public String getGoogleId() {
        return this.googleId;
    }

    public String getId() {
        return this.id;
    }

    public long getModifiedDate() {
        return this.modifiedDate;
    }

    public String getName() {
        return this.name;
    }

    public Ordering getOrdering() {
        return isVirtual() ? Ordering.DEFAULT : this.ordering;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public boolean haveGoogleId() {
        return !Strings.isNullOrEmpty(this.googleId);
    }

    public boolean isDefault() {
        return Objects.equal(this.id, DEFAULT_LIST_ID);
    }

    public boolean isVirtual() {
        return VIRTUAL_LISTS.containsKey(getId());
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setId(String id) {
        // The default list's id is fixed: once a list has the id @default, any later change
        // throws. A list with another id may still be given that id.
        if (isDefault()) {
            throw new RuntimeException("Can't change Id of DEFAULT list!!");
        }
        this.id = id;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrdering(Ordering ordering) {
        this.ordering = ordering;
    }

    /**
     * Mirrors fromGoogleList: googleId goes to a() and the name to b(), while id, colour and
     * ordering are not carried over.
     */
    public c toGoogleList() {
        c googleTaskList = new c();
        googleTaskList.a(this.googleId);
        googleTaskList.b(this.name);
        return googleTaskList;
    }

    public String toJson() {
        return serializer.toJson(this);
    }

    public String toString() {
        return this.name;
    }

}
