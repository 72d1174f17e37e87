package cz.evrora.px500live.modules.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * For showing a single help fragment
 */
public class HelpFragment extends Fragment {

    /**
     * The framework recreates fragments through this empty constructor.
     */
    public HelpFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        setRetainInstance(false);
        TextView tv = new TextView(getActivity());
        // The "help" argument must hold a string resource id.
        tv.setText(getArguments().getInt("help"));
        tv.setGravity(Gravity.CENTER);
        // MATCH_PARENT on both sides, so the text centers on the whole page.
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setTextSize(32f);
        return tv;
    }

}
