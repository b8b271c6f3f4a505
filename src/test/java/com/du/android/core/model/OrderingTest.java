/*
 * Checks the orderings used for tasks: the day group a due date falls in, the default, position
 * and alphabetic comparators over tasks and section headers, and the order of task lists. Dates
 * are built relative to today's midnight, so the results do not depend on the day the tests run.
 */
package com.du.android.core.model;

import static org.junit.Assert.*;

import com.du.android.core.model.Task.TaskGroup;
import com.du.android.core.util.Util;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /**
     * Local midnight today, moved by days and then by millis; at(1, -1) is the last millisecond of
     * today.
     */
    public static Date at(int days, int millis) {
        java.util.Calendar c = Util.todayMidnight();
        c.add(java.util.Calendar.DATE, days);
        c.add(java.util.Calendar.MILLISECOND, millis);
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

    // sorting the reversed tasks gives them back; compare(a, b) == -compare(b, a)
    static void assertOrder(Comparator<Task> order, Task... expected) {
        // The TreeSet receives the tasks backwards, so only the comparator can restore the
        // expected order. A TreeSet keeps just one of two elements that compare as 0, so the
        // equality check also proves that no two expected entries tie.
        List<Task> reversed = new ArrayList<>(Arrays.asList(expected));
        Collections.reverse(reversed);
        TreeSet<Task> set = new TreeSet<>(order);
        set.addAll(reversed);
        assertEquals(Arrays.asList(expected), new ArrayList<>(set));
        for (Task a : expected)
            for (Task b : expected)
                assertEquals(a + "/" + b, -Integer.signum(order.compare(b, a)), Integer.signum(order.compare(a, b)));
    }

    @Test
    public void taskGroupAtDayBoundaries() {
        // Each boundary pair is one millisecond apart: at(0, -1), just before midnight, is already
        // overdue; at(1, 0) starts tomorrow; at(2, 0) begins upcoming; a null due date is NO_DATE.
        assertEquals("[OVERDUE, TODAY, TODAY, TOMORROW, TOMORROW, UPCOMING, NO_DATE]", Arrays.stream(new Date[]{at(0, -1),
                at(0, 0), at(1, -1), at(1, 0), at(2, -1), at(2, 0), null}).map(d -> task("1", "", d, null, 0, 0).taskGroup().name()).toList().toString());
    }

    @Test // sections head their groups; then due, reminder (none last), text ignoring case, id
    public void defaultOrderWithSectionsAndNullDates() {
        // b and a share a due time, and b comes first because a has no reminder; n, with null
        // text, sorts ahead of A.
        assertOrder(Task.DEFAULT_COMPARATOR, new TaskSection(TaskGroup.OVERDUE), task("o", "z", at(-3, 0), null, 0, 0),
                new TaskSection(TaskGroup.TODAY), task("b", "b", at(0, 5), at(0, 9), 0, 0), task("a", "a", at(0, 5), null, 0, 0),
                task("c", "c", at(0, 6), null, 0, 0), new TaskSection(TaskGroup.NO_DATE), task("n", null, null, null, 0, 0), task("d", "A", null, null, 0, 0),
                task("e", "b", null, null, 0, 0), task("f", "b", null, null, 0, 0));
    }

    @Test // position, then the newer change, text and id; alphabetic ignores case, then id
    public void positionAndAlphabeticOrders() {
        // b leads the position-0 group with its newer modified time of 20; c and d tie on text
        // ignoring case and are split by id; f comes last on position 3 despite its modified time
        // of 99.
        assertOrder(Task.POSITION_COMPARATOR, task("a", "x", null, null, -1, 0), task("b", "x", null, null, 0, 20),
                task("c", "b", null, null, 0, 10), task("d", "B", null, null, 0, 10),
                task("e", "x", null, null, 0, 10), task("f", "a", null, null, 3, 99));
        // Due dates and positions play no part here: z, with null text, leads, and banana comes
        // before Banana only because id a precedes c.
        assertOrder(Task.ALPHABETIC_COMPARATOR, task("z", null, at(0, 0), null, 9, 0), task("b", "apple", null, null, 0, 0),
                task("a", "banana", null, null, 0, 0), task("c", "Banana", null, null, 0, 0), task("d", "Cherry", at(-1, 0), null, 0, 0));
    }

    @Test
    public void taskListOrderPutsOverviewAndCreateNewLast() {
        List<TaskList> lists = new ArrayList<>(Arrays.asList(TaskList.OVERVIEW, TaskList.create("Zeta"), TaskList.CREATE_NEW,
                TaskList.create("Äpfel"), TaskList.create("Яблоко"), TaskList.create("Alpha"), TaskList.create("音乐"), TaskList.create("한국")));
        Collections.sort(lists, Util.TASKLIST_ORDERING);
        // The expected order puts Äpfel after Zeta, and the Cyrillic, Chinese and Korean names
        // after that.
        assertEquals("[Alpha, Zeta, Äpfel, Яблоко, 音乐, 한국]", lists.subList(0, 6).toString());
        assertTrue(lists.containsAll(Arrays.asList(TaskList.OVERVIEW, TaskList.CREATE_NEW)));
    }
}
