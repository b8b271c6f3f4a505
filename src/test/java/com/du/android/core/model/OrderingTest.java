package com.du.android.core.model;

import static org.junit.Assert.*;

import com.du.android.core.model.Task.TaskGroup;
import com.du.android.core.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    static Date at(int days, int millis) {
        Calendar c = Util.todayMidnight();
        c.add(Calendar.DATE, days);
        c.add(Calendar.MILLISECOND, millis);
        return c.getTime();
    }

    static Task task(String id, String text, Date due, Date reminder, int position, long modified) {
        Task t = new Task(text, due, false, null);
        t.setId(id);
        t.setReminder(reminder);
        t.setPosition(position);
        t.setModifiedDate(modified);
        return t;
    }

    /** Sorts the reversed list and checks the order and that the comparator is antisymmetric. */
    static void assertOrder(Comparator<Task> order, Task... expected) {
        List<Task> list = new ArrayList<>(Arrays.asList(expected));
        Collections.reverse(list);
        TreeSet<Task> set = new TreeSet<>(order);
        set.addAll(list);
        assertEquals(Arrays.asList(expected), new ArrayList<>(set));
        for (Task a : expected)
            for (Task b : expected)
                assertEquals(a + "/" + b, -Integer.signum(order.compare(b, a)), Integer.signum(order.compare(a, b)));
    }

    @Test
    public void taskGroupAtDayBoundaries() {
        assertEquals(TaskGroup.OVERDUE, task("1", "", at(0, -1), null, 0, 0).taskGroup());
        assertEquals(TaskGroup.TODAY, task("1", "", at(0, 0), null, 0, 0).taskGroup());
        assertEquals(TaskGroup.TODAY, task("1", "", at(1, -1), null, 0, 0).taskGroup());
        assertEquals(TaskGroup.TOMORROW, task("1", "", at(1, 0), null, 0, 0).taskGroup());
        assertEquals(TaskGroup.TOMORROW, task("1", "", at(2, -1), null, 0, 0).taskGroup());
        assertEquals(TaskGroup.UPCOMING, task("1", "", at(2, 0), null, 0, 0).taskGroup());
        assertEquals(TaskGroup.NO_DATE, task("1", "", null, null, 0, 0).taskGroup());
    }

    /** Sections head their groups; then due, reminder (none last), text ignoring case, id. */
    @Test
    public void defaultOrderWithSectionsAndNullDates() {
        Task overdue = task("o", "z", at(-3, 0), null, 0, 0);
        Task noReminder = task("a", "a", at(0, 5), null, 0, 0);
        Task reminder = task("b", "b", at(0, 5), at(0, 9), 0, 0);
        Task later = task("c", "c", at(0, 6), null, 0, 0);
        Task upper = task("d", "A", null, null, 0, 0);
        Task lower = task("e", "b", null, null, 0, 0);
        Task same = task("f", "b", null, null, 0, 0);
        assertOrder(Task.DEFAULT_COMPARATOR, new TaskSection(TaskGroup.OVERDUE), overdue,
                new TaskSection(TaskGroup.TODAY), reminder, noReminder, later,
                new TaskSection(TaskGroup.UPCOMING), task("u", "", at(9, 0), null, 0, 0),
                new TaskSection(TaskGroup.NO_DATE), task("n", null, null, null, 0, 0), upper, lower, same);
    }

    /** Position, then the newer change, text and id; alphabetic ignores case, then id. */
    @Test
    public void positionAndAlphabeticOrders() {
        assertOrder(Task.POSITION_COMPARATOR, task("a", "x", null, null, -1, 0), task("b", "x", null, null, 0, 20),
                task("c", "b", null, null, 0, 10), task("d", "B", null, null, 0, 10),
                task("e", "x", null, null, 0, 10), task("f", "a", null, null, 3, 99));
        assertOrder(Task.ALPHABETIC_COMPARATOR, task("z", null, at(0, 0), null, 9, 0), task("b", "apple", null, null, 0, 0),
                task("a", "banana", null, null, 0, 0), task("c", "Banana", null, null, 0, 0), task("d", "Cherry", at(-1, 0), null, 0, 0));
    }

    @Test
    public void taskListOrderPutsOverviewAndCreateNewLast() {
        List<TaskList> lists = new ArrayList<>(Arrays.asList(TaskList.OVERVIEW, TaskList.create("Zeta"),
                TaskList.CREATE_NEW, TaskList.create("Äpfel"), TaskList.create("Яблоко"), TaskList.create("Alpha"), TaskList.create("音乐"), TaskList.create("한국")));
        Collections.sort(lists, Util.TASKLIST_ORDERING);
        assertEquals("[Alpha, Zeta, Äpfel, Яблоко, 音乐, 한국]", lists.subList(0, 6).toString());
        assertTrue(lists.subList(6, 8).containsAll(Arrays.asList(TaskList.OVERVIEW, TaskList.CREATE_NEW)));
        assertEquals(0, Util.TASKLIST_ORDERING.compare(TaskList.OVERVIEW, TaskList.CREATE_NEW));
    }
}
