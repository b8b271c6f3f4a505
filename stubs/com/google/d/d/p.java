// Stand-in for google-rfc-2445's RRule (com.google.ical.values), handing on to it.
package com.google.d.d;

import com.google.common.collect.Lists;
import com.google.ical.values.DateValue;
import com.google.ical.values.DateValueImpl;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class p implements Serializable {
    private transient RRule rule;

    public p() {
        rule = new RRule();
    }

    public p(String ical) throws ParseException {
        rule = new RRule(ical);
    }

    public void a(f freq) {
        rule.setFreq(Frequency.valueOf(freq.name()));
    }

    public f e() {
        return f.valueOf(rule.getFreq().name());
    }

    public List<be> j() {
        return Lists.transform(rule.getByDay(), w -> new be(w.num, bd.valueOf(w.wday.name())));
    }

    public void a(List<be> byDay) {
        rule.setByDay(byDay == null ? new ArrayList<WeekdayNum>()
                : Lists.transform(byDay, w -> new WeekdayNum(w.a, Weekday.valueOf(w.b.name()))));
    }

    public void a(int count) {
        rule.setCount(count);
    }

    public void a(d until) {
        rule.setUntil(until == null ? null : new DateValueImpl(until.d(), until.e(), until.f()));
    }

    public void a(int[] byMonth) {
        rule.setByMonth(byMonth);
    }

    public int h() {
        return rule.getCount();
    }

    public int i() {
        return rule.getInterval();
    }

    public int[] k() {
        return rule.getByMonth();
    }

    public d g() {
        DateValue until = rule.getUntil();
        return until == null ? null : d.of(until);
    }

    public String d() {
        return rule.toIcal();
    }

    public void b(int interval) {
        rule.setInterval(interval);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(rule.toIcal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            rule = new RRule(in.readUTF());
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }
}
