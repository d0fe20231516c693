/*
 * Parses an iCalendar stream with ical4j in the constructor and throws on unreadable or invalid
 * input, so an ICALParser that was built holds a parsed calendar. buildIntent makes an
 * ACTION_INSERT intent for the calendar provider and copies into its extras each of the summary,
 * description, location, start and end that the event has.
 */
package cz.brirotix.mobile.utils;

import android.content.Intent;
import android.provider.CalendarContract;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.component.VEvent;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the first event of an iCalendar file and turns it into a calendar insert intent.
 */
public class ICALParser {

    private final VEvent event;

    public ICALParser(Reader reader) throws IOException, ParserException {
        Calendar calendar = new CalendarBuilder().build(reader);
        // ical4j's getComponent gives null when the calendar has no VEVENT, which buildIntent
        // checks for.
        event = calendar.getComponent(Component.VEVENT);
    }

    public Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        // Without an event the intent still opens the calendar's insert screen, only with no
        // fields filled.
        if (event == null) {
            return intent;
        }
        if (event.getSummary() != null) {
            intent.putExtra(CalendarContract.Events.TITLE, event.getSummary().getValue());
        }
        if (event.getDescription() != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription().getValue());
        }
        if (event.getLocation() != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation().getValue());
        }
        if (event.getStartDate() != null) {
            // Times are epoch milliseconds from java.util.Date, the unit CalendarContract's begin
            // and end extras expect.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate().getDate().getTime());
        }
        if (event.getEndDate() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate().getDate().getTime());
        }
        return intent;
    }
}
