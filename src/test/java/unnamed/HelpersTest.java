/*
 * Robolectric tests for four app pieces: a two-finger rotation fed as synthetic MotionEvents, a
 * UTM conversion pinned to fixed numbers, the point databases made to record every cursor they
 * open so all can be checked closed, and an overlay animation stepped on a paused Choreographer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /** An event with the first finger at (200, 200) and, for two pointers, the second at (x, y). */
    private static MotionEvent touch(long time, int action, int pointers, float x, float y) {
        // Pointer ids equal their indices, so the second finger keeps id 1 from its POINTER_DOWN
        // to its POINTER_UP.
        PointerProperties[] props = new PointerProperties[pointers];
        PointerCoords[] coords = new PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = i == 0 ? 200 : x;
            coords[i].y = i == 0 ? 200 : y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time is always 0; only the event time varies from event to event.
        return MotionEvent.obtain(0, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void job8TwoFingerTurnReportsBeginMinus90AndEnd() {
        final StringBuilder calls = new StringBuilder();
        RotateGestureDetector d = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
                new RotateGestureDetector.OnRotateGestureListener() {
                    public boolean onRotateBegin(RotateGestureDetector g) { calls.append("begin "); return true; }
                    public boolean onRotate(RotateGestureDetector g) { calls.append("rotate ").append(g.getRotation()).append(' '); return false; }
                    public void onRotateEnd(RotateGestureDetector g) { calls.append("end"); }
                });
        // ACTION_POINTER_INDEX_SHIFT is 8, so this is 256; ORed into POINTER_DOWN (5) it gives
        // 261, which names pointer index 1, the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        d.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        // The second finger starts 100 px right of the first, along +x.
        d.onTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | second, 2, 300, 200));
        assertTrue(d.isInProgress());
        // It moves to 100 px below the first (screen y grows downward), a quarter turn that the
        // detector must report as -90.0.
        d.onTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 2, 200, 300));
        d.onTouchEvent(touch(30, MotionEvent.ACTION_POINTER_UP | second, 2, 200, 300));
        assertEquals("begin rotate -90.0 end", calls.toString());
    }

    /** Lat/lon from a meridian arc integrated apart; identity datum shift. */
    @Test
    public void utmToLatLonInPeru() {
        // The two radii are the WGS 84 semi-major and semi-minor axes; the longitude must come
        // back as the -75.0 passed in.
        UtmDatumConverter c = new UtmDatumConverter(-1000000.0, 500000.0, 6378137.0, 6356752.314245,
                -75.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 6);
        assertEquals(-75.0, c.longitude, 1e-9);
        assertEquals(-9.0465624638, c.latitude, 1e-9);
    }

    /** Every read closes its cursor, getPoint also when the id is missing. */
    @Test
    public void databaseReadsCloseTheirCursors() {
        final List<Cursor> cursors = new ArrayList<>();
        // Queries run without their own factory build their cursor here, so the list collects
        // every cursor opened, in order.
        SQLiteDatabase.CursorFactory track = (db, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        };
        PointDatabase p = new PointDatabase(RuntimeEnvironment.getApplication());
        ToolPointDatabase t = new ToolPointDatabase(RuntimeEnvironment.getApplication());
        // Replacing the private factory field catches cursors opened inside the helper classes;
        // both databases feed the one list.
        ReflectionHelpers.setField(p.getWritableDatabase(), "mCursorFactory", track);
        ReflectionHelpers.setField(t.getWritableDatabase(), "mCursorFactory", track);
        p.insertPoint(new PointRecord("1", "2", "3", "4", "5", "n", "i", "d", 1));
        p.getAllPoints(); p.getPointsByProject(1); p.searchPoints("n"); p.getPoint(1);
        p.getAllProjects(); p.getPointsPage(1); p.getProjectsPage(1); t.getAllPoints(); t.getPoint(1);
        // A missing id may throw; its cursor must still be closed.
        try { p.getPoint(9); } catch (RuntimeException missing) { }
        // Nine reads above plus the failed getPoint, one cursor each.
        assertEquals(10, cursors.size());
        for (Cursor c : cursors) assertTrue(c.isClosed());
    }

    /** Lets the clock run on a millisecond at a time, as frames come while time passes. */
    private static void advance(int ms) {
        for (int i = 0; i < ms; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    @Test
    public void job9OverlayScalesInThenFadesInOver115ms() {
        ShadowChoreographer.setPaused(true); // frames come as the clock moves
        FrameLayout v = new FrameLayout(RuntimeEnvironment.getApplication());
        new OverlayEffect().apply(v);
        // Before any frame the view is scaled to 0.
        assertEquals(0f, v.getScaleX(), 0f);
        // At 45 ms the scale is part-way and alpha is still 1: the fade has not begun.
        advance(45);
        assertTrue(v.getScaleX() > 0 && v.getScaleY() < 1);
        assertEquals(1f, v.getAlpha(), 0f);
        // At 100 ms the scale has finished at 1 and alpha is strictly between 0 and 1, so the fade
        // runs after the scale.
        advance(55);
        assertEquals(1f, v.getScaleX(), 0f);
        assertTrue(v.getAlpha() > 0 && v.getAlpha() < 1);
        advance(60);
        assertEquals(1f, v.getScaleY(), 0f);
        assertEquals(1f, v.getAlpha(), 0f);
    }
}
