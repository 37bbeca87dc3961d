/*
 * Exercises DatabaseHandler's favourite and resume tables: adding, looking up, counting, listing,
 * removing, updating and replacing rows. The assertions rely on both tables being empty at the
 * start of each test. The last test shifts the default time zone between two inserts so the rows
 * get different write hours, then checks which row replaceResumeVideo drops.
 */
package com.velvinia.bachonkinazmain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvinia.bachonkinazmain.entities.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Title and thumbnail are derived from the id, so rows read back can be matched to the video
     * that was stored.
     */
    private static VideoItem video(String id, int playTime) {
        VideoItem item = new VideoItem();
        item.setId(id);
        item.setTitle("Episode " + id);
        item.setThumbnailURL("https://img.example/" + id + ".jpg");
        item.setPlayTime(playTime);
        return item;
    }

    @Test
    public void favouritesAreAddedListedCountedAndRemoved() {
        assertTrue(db.addIntoFavourite(video("a", 0)));
        assertTrue(db.addIntoFavourite(video("b", 0)));

        assertTrue(db.isFavourite("a"));
        assertFalse(db.isFavourite("never-added"));
        assertEquals(2, db.getFavouriteCount());
        VideoItem b = db.getAllFavouriteVideos().stream().filter(v -> v.getId().equals("b")).findFirst().get();
        assertEquals("Episode b", b.getTitle());
        assertEquals("https://img.example/b.jpg", b.getThumbnailURL());

        assertTrue(db.removeFromFavourite("a"));
        assertFalse(db.isFavourite("a"));
        assertEquals(1, db.getFavouriteCount());
        assertEquals("b", db.getAllFavouriteVideos().get(0).getId());
    }

    @Test
    public void resumePositionsAreStoredUpdatedAndReplaced() {
        // isResume returns the stored play time, and 0 for an id that has no row.
        assertEquals(0, db.isResume("a"));
        assertTrue(db.addIntoResume(video("a", 1500)));
        assertEquals(1500, db.isResume("a"));
        assertTrue(db.updateResumeVideo("a", 4200));
        assertEquals(4200, db.isResume("a"));

        // With only "a" stored, replacing with "c" removes "a" and inserts "c", leaving exactly
        // one row.
        assertTrue(db.replaceResumeVideo(video("c", 700)));
        assertEquals(0, db.isResume("a"));
        assertEquals(700, db.isResume("c"));
        List<VideoItem> resume = db.getAllResumeVideos();
        assertEquals(db.getResumeCount(), resume.size());
        assertEquals(1, resume.size());
        assertEquals("Episode c", resume.get(0).getTitle());
        assertEquals(700, resume.get(0).getPlayTime());
    }

    @Test
    public void oldestResumeEntryIsTheOneWrittenFirst() {
        TimeZone zone = TimeZone.getDefault();
        // "a" is written at 12:xx and "b" at 13:xx local time, on the same day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Whole-hour offset in the range -12 to 11 that puts local time at noon; for utcHour 15,
        // (12 - 15 + 24) % 24 is 21, (21 + 12) % 24 is 9, and 9 - 12 gives -3, so UTC-3 turns
        // 15:xx into 12:xx.
        int noonOffset = ((12 - utcHour + 24) % 24 + 12) % 24 - 12;
        try {
            TimeZone.setDefault(new SimpleTimeZone(noonOffset * 3_600_000, "noon"));
            // Each insert uses a handler created after its zone has been set.
            new DatabaseHandler(RuntimeEnvironment.getApplication()).addIntoResume(video("a", 100));
            TimeZone.setDefault(new SimpleTimeZone((noonOffset + 1) * 3_600_000, "one"));
            DatabaseHandler later = new DatabaseHandler(RuntimeEnvironment.getApplication());
            later.addIntoResume(video("b", 200));

            // The later write, "b", comes first in the list.
            assertEquals("b", later.getAllResumeVideos().get(0).getId());
            // Replacing evicts "a", the row written earlier, and keeps "b" with its play time.
            assertTrue(later.replaceResumeVideo(video("c", 300)));
            assertEquals(0, later.isResume("a"));
            assertEquals(200, later.isResume("b"));
        } finally {
            // Restores the original zone so other tests in the same JVM are not shifted.
            TimeZone.setDefault(zone);
        }
    }
}
