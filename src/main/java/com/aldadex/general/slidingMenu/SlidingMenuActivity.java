/*
 * Adds an optional sliding side menu, a tinted action bar and runtime permission handling to the
 * activities that extend it. onCreate reads two per-project flags from the Global application, and
 * onPostCreate attaches the menu only when useHideSlider is false. The options menu, the back
 * button and hideSlidingMenu then drive that menu. QR scan results that arrive in onActivityResult
 * are passed on to the Global application. For permissions, requestPerms stores the caller's
 * PermissionCallback and then either answers it at once, asks the system, or shows a dialog about
 * earlier refusals; onRequestPermissionsResult later re-checks the permissions and calls the same
 * callback.
 */
package com.aldadex.general.slidingMenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.permissions.PermissionCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class SlidingMenuActivity extends AppCompatActivity {

    private Global appState;
    private View coordinatorLayoutView;
    private boolean isPortal;
    private SlidingMenu slidingMenu;
    private boolean useHideSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to Global, so this throws a ClassCastException if the
        // app's Application object is of another type.
        appState = (Global) getApplicationContext();
        // Both flags are read once here and kept for the activity's lifetime. In this class
        // isPortal is only logged, while useHideSlider decides whether slidingMenu is ever
        // created.
        isPortal = appState.getSL(appState.getProjectName()).isPortal();
        useHideSlider = appState.getSL(appState.getProjectName()).isUseHideSlider();
        getSupportActionBar().setElevation(0);  // Remove the shadow under the action bar
    }

    protected void setActionBarTitle(String title) {
        ActionBar bar = getSupportActionBar();
        // With the custom nav bar option, the title is drawn into a bitmap that becomes the action
        // bar background, because setBackgroundDrawable takes a Drawable and not a view. Otherwise
        // the plain title is set.
        if (appState.getSL(appState.getProjectName()).isUseRKDesignNavBar()) {
            LayoutInflater inflater = LayoutInflater.from(appState);
            View back = inflater.inflate(R.layout.clinic_custom_action_bar, null, false);
            TextView t = (TextView) back.findViewById(R.id.title_text);
            t.setText(title);
            TextView topText = (TextView) back.findViewById(R.id.text_right);
            // The right-hand text uses the configured top title and falls back to the app name
            // when that title is empty.
            if(appState.getSL().getTopTitle().length() > 0) {
                topText.setText(appState.getSL().getTopTitle());
            }
            else {
                topText.setText(getString(R.string.app_name));
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            back.setLayoutParams(lp);
            // A view that is never attached has no size, so it must be measured and laid out
            // before draw. Here it is forced to 1.2 times the screen width in pixels and to the
            // pixel height of 75 dp, for example 1296 pixels wide on a 1080-pixel-wide screen.
            back.measure(View.MeasureSpec.makeMeasureSpec((int)(appState.getScreenPixelsX() * 1.2), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY));  // EXACTLY = Indicates that the parent has determined an exact size for the child
            back.layout(0, 0, (int)(appState.getScreenPixelsX() * 1.2), appState.getDip(75));  // Assign size and position to a view and all of its descendants
            // The bitmap takes its size from the measure call above, so changing the measure specs
            // also changes the background size.
            Bitmap bitmap = Bitmap.createBitmap(back.getMeasuredWidth(), back.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);  // Draws into a bitmap
            back.draw(c); // bitmap will be filled with the view
            bar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            // The built-in title is hidden because the text is already part of the background
            // bitmap.
            bar.setDisplayShowTitleEnabled(false);
        }
        else {
            bar.setTitle(title);
        }
    }

    /**
     * slidingMenu is null when useHideSlider is true or before onPostCreate runs, so calling this then
     * throws.
     */
    public void hideSlidingMenu() {
        slidingMenu.showContent(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // slidingMenu stays null here when useHideSlider is true. Every other use checks !useHideSlider
        // first.
        if (!useHideSlider) {
            slidingMenu = appState.addSlidingMenuToActivity(this);
        }
        System.out.println("SlidingMenuActivity, isPortal: " + isPortal);
        System.out.println("SlidingMenuActivity, useHideSlider: " + useHideSlider);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!useHideSlider) {
            // onPrepareOptionsMenu runs each time the menu is prepared, so the burger item is
            // added only when it is absent, which avoids duplicates. Order 100 places it after
            // items with lower order values.
            if (menu.findItem(R.id.action_burger_menu) == null) {
                MenuItem item = menu.add(Menu.NONE, R.id.action_burger_menu, 100, "");
                item.setIcon(R.drawable.action_bar_menu_burger);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        ActionBarHelper.setImageFilter(menu, this);
        //get color from resources folder.
        int filterColor = getResources().getColor(R.color.navigationButtonFront);
        //create color filter.
        LightingColorFilter lc = new LightingColorFilter (0, filterColor);
        //process image
        Drawable d = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // mutate gives this drawable its own state, so the colour filter does not carry over to
        // other users of the same back-arrow resource.
        d.mutate();
        // LightingColorFilter multiplies each colour channel by its first value and adds its
        // second. A multiplier of 0 therefore replaces every pixel's colour with
        // navigationButtonFront, while the icon's alpha, and so its shape, is kept.
        d.setColorFilter(lc);
        getSupportActionBar().setHomeAsUpIndicator(d);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The burger item toggles the menu. The useHideSlider check comes first, so slidingMenu is
        // never dereferenced here while it is null.
        if (!useHideSlider && item.getItemId() == R.id.action_burger_menu) {
            if (!slidingMenu.isMenuShowing()) {
            	slidingMenu.showMenu(true);
            }
            else {
                slidingMenu.showContent(true);
            }
        }
        else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, and only leaves the activity when the menu is hidden or
        // was never created.
        if (!useHideSlider && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println("onActivityResult: " + requestCode + ", result: " + resultCode);
        // IntentIntegrator returns null for request codes that are not its own scan request, so
        // other activity results skip the QR handling and only reach the superclass call.
        // handleQRScan receives the result code together with the scanned content.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {  // we have a result
            String content = scanResult.getContents();
            appState.handleQRScan(resultCode, content, this, appState.getProjectName());
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Callback received when a permissions request has been completed.
     * Shows a dialog leading to the app settings for permanently denied permissions
     * and notifies the permission callback.
     */
    private PermissionCallback pc;
    public static final int REQUEST_PERMISSION_NONE = 1;
    public static final int REQUEST_PERMISSION_OPEN_INFO = 100;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(getLocalClassName(), "onRequestPermissionsResult(), result: " + grantResults);
        // The outcome is judged from the current permission state via hasPermission rather than
        // from grantResults. allowed becomes false as soon as one permission is still missing.
        boolean allowed = true;
        for (String perm : permissions) {
            if (!hasPermission(perm)) {
                allowed = false;
                // When no rationale should be shown, the app can no longer ask, so the dialog
                // points the user to the app settings. One dialog is built, for the first
                // permission in this state, and its text lists every requested permission.
                boolean showRationale = shouldShowRequestPermissionRationale(perm);
                // A permission for which a rationale should be shown is counted as missing, but
                // the loop goes on without showing a dialog for it.
                if (!showRationale) {
                    String permsStr = "";
                    for (int i = 0; i < permissions.length; i++) {
                        // The labels are joined with ", " and no trailing separator, so three
                        // permissions give "A, B, C".
                        String label = getPermissionLabel(permissions[i], getPackageManager());
                        permsStr += label;
                        if (i < permissions.length - 1) {
                            permsStr += ", ";
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Rättigheter").setMessage("För att använda den här funktionen måste du tillåta följande rättigheter: " + permsStr).
                            setPositiveButton("Till inställningar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The button opens this app's system details page, where the
                                    // user can grant the permission by hand; the result of that
                                    // screen also arrives in onActivityResult.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 0);
                                }
                            }).setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dia = builder.create();
                    dia.show();
                    // The break stops the loop, so at most one dialog is shown and later
                    // permissions are not checked; allowed is already false at this point.
                    break;
                }
            }
        }
        // The callback runs synchronously on this thread, and wrapping it in a Runnable adds no
        // deferral. Both branches do nothing when requestPerms stored no callback.
        if (allowed) {
            if (pc != null) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        pc.permissionGranted();
                    }
                };
                run.run();
            }
        }
        else if (pc != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    pc.permissionNotGranted();
                }
            };
            run.run();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean canMakeSmores() {
        // Returns true from API 23 onward, the level where permissions are granted at runtime.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public boolean hasPermission(String permission) {
        // Below API 23 every permission counts as granted, so checkSelfPermission, which needs API
        // 23, is only reached on newer systems.
        return !canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasPermissions(String[] permissions) {
        boolean gotAllPerms = true;
        if(canMakeSmores()) {
            for (String perm : permissions) {
                // Each check overwrites the flag and the loop stops at the first missing
                // permission, so the result is true only if every check passes. An empty array
                // gives true.
                gotAllPerms = checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
                if (!gotAllPerms) {
                    break;
                }
            }
        }
        return gotAllPerms;  // Always return true for SDK < M, let the system deal with the permissions
    }

    /**
     * We are calling this method to check the permission status
     */
    private boolean shouldWeAsk(String permission) {
        // The preference key is the permission name itself, and a missing key reads as true. A
        // permission therefore counts as askable until false is stored under its name.
        return (appState.getSharedPreferences().getBoolean(permission, true));
    }

    /**
     * Does nothing, so permissions are never marked as asked
     */
    private void markAsAsked(String permission) {
    }

    private String getPermissionLabel(String perm, PackageManager pm) {
        String label;
        try {
            // loadLabel returns a CharSequence, which the "" prefix turns into a String. An
            // unknown permission name logs the stack trace and gives an empty label.
            PermissionInfo info = pm.getPermissionInfo(perm, 0);
            label = "" + info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            label = "";
        }
        return label;
    }

    /**
     * Mark the permission as *not* asked before
     */
    private void clearMarkAsAsked(String permission) {
        // commit writes synchronously, so the next shouldWeAsk call already reads true.
        appState.getSharedPreferences().edit().putBoolean(permission, true).commit();
    }


    /**
     * We are going to ask for every permission that is not granted and which we can ask for
     */
    public ArrayList<String> checkIfShouldRequestPermissions(String[] wanted) {
        ArrayList<String> result = new ArrayList<String>();
        for(String p:wanted) {
            // Below API 23 hasPermission is always true, so this list is then empty and no system
            // request is made.
            if (!hasPermission(p) && shouldWeAsk(p)) {
                result.add(p);
            }
        }
        return result;
    }

    private ArrayList<String> findRejectedPermissions(String[] wanted) {
        ArrayList<String> result = new ArrayList<String>();
        for(String p : wanted) {
            // This is the complement of the list above: every missing permission lands in exactly
            // one of the two, depending on its stored flag.
            if (!hasPermission(p) && !shouldWeAsk(p)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Request permissions from user.
     * If all are granted, the callback is told at once. Otherwise, if there is nothing to ask for,
     * a dialog about previously denied permissions is shown instead.
     */
    public void requestPerms(String[] permissions, int requestCode, PermissionCallback pc) {
        // The callback is stored first because onRequestPermissionsResult reads it later. Each
        // call replaces the callback from the previous call.
        this.pc = pc;
        final ArrayList<String> ask = checkIfShouldRequestPermissions(permissions);
        final ArrayList<String> prevAsk = findRejectedPermissions(permissions);

        System.out.println("ask.size(): " + ask.size());
        // ask can only be non-empty on API 23 and later, since hasPermission is true below that,
        // so requestPermissions is reached only where it exists. The callback is then answered
        // from onRequestPermissionsResult.
        if (ask.size() > 0) {

            String[] askArr = new String[ask.size()];
            for (int i = 0; i < ask.size(); i++) {
                askArr[i] = ask.get(i);
                markAsAsked(ask.get(i));
                Log.d(getLocalClassName(), "requestPerms - Show dialog, askArr: " + askArr[i]);
            }
            requestPermissions(askArr, requestCode);
        }
        else if (prevAsk.size() == 0) {
            if (pc != null) {
                pc.permissionGranted();
            }
        }
        else {
            System.out.println("Show snackbar");

            // In this branch the callback is not called. The positive button resets the stored
            // flags, so the next requestPerms call asks for those permissions again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Any count above 1 adds the plural suffix: 1 gives "rättighet ... nekad" and 2 gives
            // "rättigheter ... nekader".
            builder.setTitle("Rättigheter").setMessage(prevAsk.size() + " rättighet" + (prevAsk.size() > 1 ? "er" : "") + " var tidigare nekad" + (prevAsk.size() > 1 ? "er" : "")).
                    setPositiveButton("Tillåt att fråga igen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            for (String perm: prevAsk) {
                                clearMarkAsAsked(perm);
                            }
                        }
                    });

            AlertDialog dia = builder.create();
            dia.show();
        }
    }

}
