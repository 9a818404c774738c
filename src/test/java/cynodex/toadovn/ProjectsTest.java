/*
 * Robolectric tests for the project list: Project_data shows the projects read from PointDatabase,
 * its add menu and the long-press edit both lead to Add_Project, and the long-press delete asks in
 * a dialog. Each flow follows started intents by hand, building the next activity from the intent
 * the last one started, and idles the main looper after clicks so that toasts and dialogs are
 * shown. Static fields on Project_data are reset before each test because they keep earlier tests'
 * values.
 */
package cynodex.toadovn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LabeledCount;
import unnamed.PointDatabase;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    /**
     * Built on the same Application the activities use, so projects inserted here appear in the
     * list.
     */
    private final PointDatabase db = new PointDatabase(RuntimeEnvironment.getApplication());

    @Before
    public void resetStatics() {
        Project_data.projectId = 1;
        Project_data.selectedPosition = 0;
        Project_data.addingProject = false;
    }

    private Project_data openList() {
        return Robolectric.buildActivity(Project_data.class).setup().get();
    }

    private ListView list(Project_data activity) {
        ListView lv = (ListView) activity.findViewById(R.id.listview_Project);
        // Lays out the rows so clicks and long presses can reach them.
        shadowOf(lv).populateItems();
        return lv;
    }

    private String names(Project_data activity) {
        ListView lv = list(activity);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            s.append(((LabeledCount) lv.getAdapter().getItem(i)).getLabel()).append(';');
        return s.toString();
    }

    private void longPress(Project_data activity, int row, int itemId) {
        ListView lv = list(activity);
        // Calls the long-click listener directly and then selects the menu item as if from the
        // context menu; the looper is idled so the resulting dialog or intent exists.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, 0);
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * First checks that the edit screen shows the current name, which proves the right project was
     * loaded, then saves through the menu, checks the update toast and builds the list started
     * after the save.
     */
    private Project_data rename(Project_data list, int row, String shownName, String newName) {
        longPress(list, row, R.id.edit_project);
        Add_Project edit = Robolectric.buildActivity(Add_Project.class, next(list)).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.edt_tenproject);
        assertEquals(shownName, name.getText().toString());
        name.setText(newName);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_addproject));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.update_duan), ShadowToast.getTextOfLatestToast());
        return Robolectric.buildActivity(Project_data.class, next(edit)).setup().get();
    }

    // Job 1
    @Test
    public void firstOpenHoldsDefaultProjectAndTapOpensItsPoints() {
        Project_data activity = openList();
        // With no projects inserted, the list opens holding the single "Dự án 1", and tapping it
        // opens Point_data titled with that name.
        assertEquals("Dự án 1;", names(activity));

        shadowOf(list(activity)).performItemClick(0);
        Intent open = next(activity);
        assertEquals(Point_data.class.getName(), open.getComponent().getClassName());
        Point_data points = Robolectric.buildActivity(Point_data.class, open).setup().get();
        assertEquals("Dự án 1", points.getTitle().toString());
    }

    // Job 2
    @Test
    public void addProjectShowsNextCodeAndComesBackInList() {
        Project_data activity = openList();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_addProject));
        Add_Project add = Robolectric.buildActivity(Add_Project.class, next(activity)).setup().get();
        // With one project present, the add screen shows "2" as the next code.
        assertEquals("2", ((TextView) add.findViewById(R.id.txtv_maduan)).getText().toString());

        ((EditText) add.findViewById(R.id.edt_tenproject)).setText("Khu B");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_addproject));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.da_them_duan), ShadowToast.getTextOfLatestToast());
        Project_data back = Robolectric.buildActivity(Project_data.class, next(add)).setup().get();
        assertEquals("Dự án 1;Khu B;", names(back));
    }

    // Job 3
    @Test
    public void renameShowsNameAndSavesNewOne() {
        db.insertProject(new LabeledCount("Dự án 1"));
        db.insertProject(new LabeledCount("Khu B"));
        // Row 1 must open as "Khu B" and come back as "Khu C", while row 0 stays as it was.
        Project_data back = rename(openList(), 1, "Khu B", "Khu C");
        assertEquals("Dự án 1;Khu C;", names(back));
    }

    // Job 4
    @Test
    public void deleteAsksAndOnlyYesRemoves() {
        db.insertProject(new LabeledCount("Dự án 1"));
        db.insertProject(new LabeledCount("Khu B"));
        Project_data activity = openList();

        longPress(activity, 1, R.id.delete_project);
        // The negative answer keeps both projects, and the positive answer removes only the
        // long-pressed one and shows the thongbao_xoaduan toast.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Dự án 1;Khu B;", names(activity));

        longPress(activity, 1, R.id.delete_project);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dự án 1;", names(activity));
        assertEquals(activity.getString(R.string.thongbao_xoaduan), ShadowToast.getTextOfLatestToast());
    }

    // Rename reads the long-pressed project by its id, which no longer equals its row once an
    // earlier project is gone.
    @Test
    public void renameAfterDeletingAnEarlierProject() {
        db.insertProject(new LabeledCount("Dự án 1"));
        db.insertProject(new LabeledCount("Khu B"));
        db.insertProject(new LabeledCount("Khu C"));
        Project_data activity = openList();
        // Deleting "Khu B" moves "Khu C" into row 1, so the rename must show "Khu C" and save the
        // new name onto it.
        longPress(activity, 1, R.id.delete_project);
        answer(DialogInterface.BUTTON_POSITIVE);

        Project_data back = rename(activity, 1, "Khu C", "Khu D");
        assertEquals("Dự án 1;Khu D;", names(back));
    }
}
