// Stand-in for the branded edition's outside launcher app, which can't be had: it answers the
// version-info and member-menu requests of disney.AnalyticsHelper the way that app answers a
// device without a licence, with a refusal, and offers no download.
package brandedlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydalor.momentdiary.disney.AnalyticsHelper;

public class LauncherStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String root = AnalyticsHelper.ACTION_MY_MENU.equals(getIntent().getAction()) ? "MyMenu" : "GetVersionInfo";
        Intent result = new Intent();
        result.putExtra("resultXML", "<" + root + "><Result>1</Result><Status>false</Status></" + root + ">");
        setResult(RESULT_OK, result);
        finish();
    }
}
