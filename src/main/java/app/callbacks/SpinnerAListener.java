/*
 * Looks up the selected spinner name in settings.sourceOptions and stores the result as
 * settings.audioSource; clearing the selection leaves it unchanged.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerAListener implements AdapterView.OnItemSelectedListener {
    public final RecorderConfig settings;
    public final String[] names;
    
    public SpinnerAListener(RecorderConfig settings, String[] names) {
        this.settings = settings;
        this.names = names;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes names, so the array must list entries in the spinner's order.
        settings.audioSource = settings.sourceOptions.get(names[i]);
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    
}
