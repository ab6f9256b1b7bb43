/*
 * Holds a fixed text in a MutableLiveData set once at construction and exposes it only as
 * read-only LiveData for a screen to observe.
 */
package shady.samir.jesusfamily.MainActivities.ui.tools;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToolsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ToolsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is tools fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
