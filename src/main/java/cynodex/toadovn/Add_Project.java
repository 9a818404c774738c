/*
 * Lets the user name a project and either save it as a new row or rename an existing row in
 * PointDatabase, then returns to Project_data. The static flag Project_data.addingProject picks
 * the mode. When it is true, onCreate fills the form from the row whose id is
 * Project_data.projectId + 1, and the save item updates that row. When it is false, the form shows
 * a proposed code and the save item inserts a new row. Both the save item and the back key start
 * Project_data and finish this screen.
 */
package cynodex.toadovn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.LabeledCount;
import unnamed.PointDatabase;

public class Add_Project extends AppCompatActivity {
    private Menu menu;
    EditText projectNameEdit;
    TextView projectCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__project);

        projectNameEdit = findViewById(R.id.edt_tenproject);
        projectCodeView = findViewById(R.id.txtv_maduan);

        PointDatabase myDB = new PointDatabase(this);
        if (Project_data.addingProject == true) {
            // The project id is Project_data.projectId plus one, the same id the update in
            // onOptionsItemSelected writes to.
            LabeledCount row = null;
            for (LabeledCount project : myDB.getAllProjects()) {
                if (project.getId() == Project_data.projectId + 1)
                    row = project;
            }
            // The loop keeps the last matching row. The code view shows that row's numeric id as
            // text.
            String projectID = String.valueOf(row.getId());
            String projectName = row.getLabel();
            projectNameEdit.setText(projectName);
            projectCodeView.setText(projectID);
        } else {
            // Tạo mã dự án
            int projectNewID = myDB.getProjectCount() + 1;
            // The proposed code is the row count plus one, so 3 stored projects show 4. It is only
            // displayed: the insert in onOptionsItemSelected passes just the name.
            String projectID = String.valueOf(projectNewID);
            projectCodeView.setText(projectID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_project, menu);
        this.menu = menu;

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, not an auto-repeat, is handled. It reopens Project_data
        // explicitly and finishes this screen, so nothing typed here is saved.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent_projectdata = new Intent(Add_Project.this, Project_data.class);
            startActivity(intent_projectdata);
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_addproject:
                if (Project_data.addingProject == true) { // Chức năng Update
                    Intent intent_addduan = new Intent(this, Project_data.class);
                    // The new LabeledCount carries only the typed name. The row to change is
                    // passed separately as the id argument to updateProject.
                    LabeledCount projectdata1 = new LabeledCount(projectNameEdit.getText().toString());
                    PointDatabase myDB = new PointDatabase(Add_Project.this);
                    myDB.updateProject(projectdata1, Project_data.projectId + 1);
                    startActivity(intent_addduan);
                    finish();

                    Toast toast = Toast.makeText(this, R.string.update_duan , Toast.LENGTH_SHORT);
                    toast.show();
                } else { // Chức năng Insert
                    Intent intent_addduan = new Intent(this, Project_data.class);
                    LabeledCount projectdata2 = new LabeledCount(projectNameEdit.getText().toString());
                    PointDatabase myDB = new PointDatabase(Add_Project.this);
                    myDB.insertProject(projectdata2);
                    startActivity(intent_addduan);
                    finish();

                    Toast toast = Toast.makeText(this, R.string.da_them_duan , Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Both branches consume the click and leave this screen. Any other menu item falls
                // through to the default handling.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
