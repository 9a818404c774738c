/*
 * Lists the stored projects and sends the user from them to other screens. onCreate inserts a
 * default project into an empty table. loadProjects then fills the parallel id and name lists that
 * the click handlers index by list position, while the adapter is built from a separate read of
 * the same table. A tap stores the chosen project in static fields and opens Point_data. A long
 * press records the row and opens a context menu whose items either open Add_Project or delete the
 * project after a confirmation dialog. Each route out of this screen starts the next activity and
 * finishes this one.
 */
package cynodex.toadovn;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.AlertDialog;
import unnamed.LabeledCount;
import unnamed.PointDatabase;
import unnamed.ProjectAdapter;

public class Project_data extends AppCompatActivity {
    ListView projectList;
    public ProjectAdapter adapter;
    public List<LabeledCount> projects = new ArrayList<>();
    private Menu menu;

    /**
     * These fields are static, so they outlive each instance; the tap and long-press handlers
     * overwrite them just before this activity finishes.
     */
    public static Integer selectedPosition = 0;
    public static Integer projectId = 1;
    public static String projectName;
    public static boolean addingProject;
    public String appName;
    /**
     * One more than the list position of the last long-pressed row, set by the long-click handler
     * and read by onContextItemSelected.
     */
    int contextPosition = 0;
    /**
     * Filled by loadProjects and null until onCreate calls it.
     */
    List<Integer> projectIds = null;
    List<String> projectNames = null;

    /**
     * Asks before deleting the project with this id, and only the positive button touches the
     * database. It deletes the row, refreshes the parallel lists, then sets a new adapter over a
     * fresh read so the list shows the remaining rows. The projects field and the adapter field
     * keep their old contents.
     */
    private void confirmDelete(final int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Project_data.this);
        builder.setTitle(appName);
        builder.setMessage(R.string.muon_xoa_duan);
        builder.setIcon((R.drawable.ic_warning));
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PointDatabase db = new PointDatabase(Project_data.this);
                db.deleteProject(id);
                loadProjects();
                ArrayList<LabeledCount> projects = db.getAllProjects();
                ProjectAdapter projectAdapter = new ProjectAdapter(Project_data.this,
                        R.layout.custom_item_project,
                        projects);
                projectList.setAdapter(projectAdapter);

                Toast.makeText(Project_data.this, R.string.thongbao_xoaduan, Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(R.string.khong, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        builder.create().show();
    }

    /**
     * Rebuilds two parallel lists, where index i in both refers to the same row. Here getId()
     * holds the project id. An empty table leaves both lists empty.
     */
    public void loadProjects()
    {
        PointDatabase db = new PointDatabase(Project_data.this);

        ArrayList<LabeledCount> projectLabels = db.getAllProjects();
        projectIds = new ArrayList<>(projectLabels.size());
        projectNames = new ArrayList<>(projectLabels.size());
        for (LabeledCount project : projectLabels)
        {
            projectIds.add(project.getId());
            projectNames.add(project.getLabel());
        }
    }

    /**
     * Sets the static addingProject flag before switching to Add_Project, then finishes this
     * screen.
     */
    public void openAddProject()
    {
        addingProject = true;
        startActivity(new Intent(Project_data.this, Add_Project.class));
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PointDatabase database = new PointDatabase(this);
        // contextPosition is the long-pressed position plus one, passed as the page to
        // getProjectsPage, and the first entry of that page is used; a long press on row 0 asks
        // for page 1.
        LabeledCount labeledProject = database.getProjectsPage(contextPosition).get(0);
        // These locals shadow the static fields of the same names, and only the delete branch uses
        // the id.
        int projectId = labeledProject.getId();
        String projectName = labeledProject.getLabel();

        switch (item.getItemId()) {
            case R.id.edit_project:
                openAddProject();
                return true;
            case R.id.delete_project:
                confirmDelete(projectId);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_data);

        appName = getResources().getString(R.string.app_name);
        projectName = getResources().getString(R.string.duan);

        projectList = findViewById(R.id.listview_Project);

        PointDatabase database = new PointDatabase(Project_data.this);
        int projectCount = database.getProjectCount();

        // Seeds a default project on first run, so the list below has at least one row.
        if (projectCount == 0) {
            String tenduan = getResources().getString(R.string.duan_macdinh);
            LabeledCount project = new LabeledCount(tenduan);
            database.insertProject(project);
        }

        // This must run before any listener fires, since both listeners index projectIds and
        // projectNames by position.
        loadProjects();

        ArrayList<LabeledCount> projectLabels = database.getAllProjects();

        // projects receives the rows, while the adapter is handed projectLabels itself.
        projects.addAll(projectLabels);

        adapter = new ProjectAdapter(Project_data.this,
                R.layout.custom_item_project,
                projectLabels);
        projectList.setAdapter(adapter);

        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored id minus one is what gets passed on. For example, a row whose id
                // is 3 sends "IDproject" = 2.
                projectId = projectIds.get(position) - 1;
                projectName = projectNames.get(position);
                Intent open= new Intent(Project_data.this, Point_data.class);
                open.putExtra("IDproject", projectId);
                open.putExtra("po_spn", position);
                selectedPosition = position;
                startActivity(open);
                finish();
            }
        });

        projectList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Same minus-one rule as a tap.
                projectId = projectIds.get(position) - 1;
                registerForContextMenu(projectList);

                // Stored one-based for getProjectsPage, so row 2 becomes 3.
                contextPosition = position + 1;
                // Returning false leaves the long press unhandled, so the list goes on to open the
                // context menu registered just above.
                return false;
            }
        });

        // Cleared on each creation of this screen; openAddProject sets it again.
        addingProject = false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_context_project, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_project, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back goes to MapsActivity instead of the previous screen, and the repeat count of 0
        // means a held key triggers this once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && keyEvent.getRepeatCount() == 0)
        {
                startActivity(new Intent(Project_data.this, MapsActivity.class));
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_addProject){
            // Unlike openAddProject, this leaves addingProject as onCreate set it, false.
            startActivity(new Intent(this, Add_Project.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
