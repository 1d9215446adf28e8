/*
 * Spinner listener that writes the encoder constant for the chosen label into its RecorderConfig.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

public class EncoderSelectListener implements AdapterView.OnItemSelectedListener{
    public final RecorderConfig owner;
    public final String[] encoderNames;
    public EncoderSelectListener(RecorderConfig owner,String[] encoderNames){
        this.owner=owner;
        this.encoderNames=encoderNames;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the label array, so that array must be in the adapter's order.
        // RecorderConfig builds both from encoderOptions' key set.
        owner.encoder=owner.encoderOptions.get(encoderNames[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
