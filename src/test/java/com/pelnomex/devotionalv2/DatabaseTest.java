/*
 * Round-trips rows of all four tables through the app's session. It inserts the rows, empties the
 * identity scopes, and then reads them back with the kinds of queries callers use: a joined query,
 * a lazy relation, a where clause on a Boolean column and a LIKE match.
 */
package com.pelnomex.devotionalv2;

import static org.junit.Assert.*;

import com.pelnomex.devotionalv2.db.DaoSession;
import com.pelnomex.devotionalv2.db.God;
import com.pelnomex.devotionalv2.db.MusicItem;
import com.pelnomex.devotionalv2.db.MusicItemDao;
import com.pelnomex.devotionalv2.db.Reminder;
import com.pelnomex.devotionalv2.db.ReminderDao;
import com.pelnomex.devotionalv2.db.Slokha;

import org.junit.Test;

import java.util.Date;

public class DatabaseTest extends AppTest {

    @Test
    public void rowsReadBackAsTheCallersQueryThem() {
        DaoSession s = app.getDaoSession();
        s.getGodDao().insert(new God("1", "శివుడు", "Shiva", "x"));
        s.getGodDao().insert(new God("2", "విష్ణువు", "Vishnu", "y"));
        s.getSlokhaDao().insert(new Slokha("1", "m", "లింగాష్టకం", "Lingashtakam", false, true, "l"));
        s.getSlokhaDao().insert(new Slokha("2", "m", "విష్ణు", "Vishnu Sahasranamam", true, false, "v"));
        s.getReminderDao().insert(new Reminder("a", "A", false, "[]", new Date(1000), true, 1L));
        s.getReminderDao().insert(new Reminder("b", "B", true, "[true]", new Date(2000), false, 2L));
        s.getMusicItemDao().insert(new MusicItem(null, "లింగాష్టకం", "Lingashtakam", "m", new Date(3000), true));
        s.getMusicItemDao().insert(new MusicItem(null, "విష్ణు", "Vishnu Sahasranamam", "v", new Date(4000), false));
        // Without this, loads would return the inserted instances from the identity scope, and the
        // test would not show that the columns round-trip.
        s.clear();

        // T is the slokha table's alias in the deep query, which also joins the god row so that
        // getGod is filled.
        Slokha deep = s.getSlokhaDao().queryDeep("WHERE T.SLOKHA_NAME_EN=?", "Lingashtakam").get(0);
        assertEquals("Shiva", deep.getGod().getGodNameEn());
        assertTrue(deep.getIsFavorite());
        assertFalse(deep.getIsPlaying());
        assertEquals("Vishnu Sahasranamam", s.getGodDao().load("2").getSlokhaList().get(0).slokhaNameEn);
        assertEquals(1, s.getGodDao().load("1").getSlokhaList().size());
        // Only reminder b is unfinished; unique throws if more than one row matches.
        Reminder r = s.getReminderDao().queryBuilder().where(ReminderDao.Properties.IsFinished.eq(false)).unique();
        assertEquals("[true]", r.getRecurringDay());
        assertTrue(r.getIsRecurring());
        assertEquals(new Date(2000), r.getDateTime());
        // Of the two items, the pattern matches only Lingashtakam.
        MusicItem m = s.getMusicItemDao().queryBuilder().where(MusicItemDao.Properties.SlokhaNameEn.like("%ngasht%")).unique();
        assertEquals("లింగాష్టకం", m.getSlokhaName());
        assertEquals(new Date(3000), m.getLastUpdated());
        assertTrue(m.getIsCurrentPlaying());
        // The id was null at insert, so any value here came from the rowid.
        assertNotNull(m.getId());
    }
}
