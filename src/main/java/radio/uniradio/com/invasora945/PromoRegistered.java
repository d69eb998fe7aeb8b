/*
 * Confirmation screen that shows a check-mark icon and the "msg" text passed by the caller, and
 * closes when its button area is tapped.
 */
package radio.uniradio.com.invasora945;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoRegistered extends AppCompatActivity {

    private LinearLayout boton;
    private TextView tv2;
    private TextView tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_registered);

        ImageView palomita = (ImageView)findViewById(R.id.palomita);
        // The ic_vector_ok drawable is used on Lollipop and later. Older versions get
        // vector_ok_invasora instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)palomita.setImageResource(R.drawable.ic_vector_ok);
        else palomita.setImageResource(R.drawable.vector_ok_invasora);

        Bundle bundle = getIntent().getExtras();
        // If the extra is absent, msg is null and the TextView shows empty text.
        String msg = bundle.getString("msg");

        tv2 = (TextView)findViewById(R.id.tv2);
        tv2.setText(msg);

        boton = (LinearLayout) findViewById(R.id.boton);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
