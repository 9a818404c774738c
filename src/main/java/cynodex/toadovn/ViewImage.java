/*
 * Shows one image file whose path arrives in the "Image" extra, and prints that path underneath.
 * Picasso loads it into the image view with a logo placeholder and an error drawable. The project
 * id read on start is passed back to Point_data when the back key is pressed.
 */
package cynodex.toadovn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import com.squareup.picasso.Picasso;

public class ViewImage extends AppCompatActivity {

    String imagePath;
    int projectId;
    TextView pathText;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            imagePath = bundle.getString("Image");
            // Extra keys are case-sensitive: this reads "iDproject", and getInt returns 0 when no
            // such key exists. The back handler sends the value out as "IDproject".
            projectId = bundle.getInt("iDproject");
        }

        imageView = findViewById(R.id.imageView);

        // Picasso loads off the main thread and shows the placeholder until the file decodes, or
        // the error drawable if it cannot.
        Picasso.with(this)
                .load(new File(imagePath))
                .placeholder(R.drawable.ic_logo)
                .error(R.drawable.ic_error)
                .into(imageView);

        pathText = findViewById(R.id.txtv_image);
        pathText.setText(imagePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && keyEvent.getRepeatCount() == 0)
        {
            Intent open = new Intent(ViewImage.this, Point_data.class);
            open.putExtra("IDproject", projectId);
            startActivity(open);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

}
