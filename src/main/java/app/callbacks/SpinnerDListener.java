/*
 * Looks up the selected spinner name in settings.formatOptions, storing the result as
 * settings.outFormat and the name itself as settings.defaultLabel.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerDListener implements AdapterView.OnItemSelectedListener {
    public final RecorderConfig settings;
    public final String[] names;
    
    public SpinnerDListener(RecorderConfig settings, String[] names) {
        this.settings = settings;
        this.names = names;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes names, so the array must list entries in the spinner's order; both
        // fields come from the same entry.
        settings.outFormat = settings.formatOptions.get(names[i]);
        settings.defaultLabel = names[i];
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    
}
