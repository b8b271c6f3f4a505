// Stand-in for google-rfc-2445's LocalDateIteratorFactory (com.google.ical.compat.jodatime), handing on to it.
package com.google.d.a.a;

import a.a.a.i;
import a.a.a.p;
import com.google.common.collect.Iterators;
import com.google.ical.compat.jodatime.LocalDateIteratorFactory;
import java.text.ParseException;
import java.util.Iterator;

public class b {
    public static Iterator<p> a(String rdata, p start, i tzid, boolean strict) throws ParseException {
        return Iterators.transform(
                LocalDateIteratorFactory.createLocalDateIterator(rdata, start.value, tzid.value, strict), p::new);
    }
}
