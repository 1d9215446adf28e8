/*
 * Spinner listener that stores the chosen sample rate in RecorderConfig and mirrors it into the
 * sample-rate text box.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.elrenia.tingyin.R;

public class SampleRateSelectListener implements AdapterView.OnItemSelectedListener{
    public final RecorderConfig owner;
    public final String[] sampleRateNames;
    public SampleRateSelectListener(RecorderConfig owner,String[] sampleRateNames){
        this.owner=owner;
        this.sampleRateNames=sampleRateNames;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The labels come from sampleRateOptions' key set in spinner order, e.g. position 0 gives
        // "44100" and sets 44100.
        owner.sampleRate=owner.sampleRateOptions.get(sampleRateNames[position]);

        ((EditText)owner.rootView.findViewById(R.id.editTextNumber2SampleRate)).setText("" + owner.sampleRate);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
