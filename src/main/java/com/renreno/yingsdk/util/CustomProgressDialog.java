/*
 * Provides a centred, non-dismissable loading dialog whose style, layout and view ids are looked
 * up by resource name in the host app's package. createDialog builds and configures one instance
 * and stores it in a shared static field. getInstance reuses that instance until asked for a
 * different Context. setMessage and the other setters return that static instance for chaining.
 * The loading image is only found and animated once the window gains focus, so hideImage and
 * showImage do nothing before then.
 */
package com.renreno.yingsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {
    /**
     * Kept so getInstance can compare it by reference against the Context asked for.
     */
    private Context context = null;
    /**
     * Holds the most recently built dialog; each call to createDialog replaces it.
     */
    private static CustomProgressDialog customProgressDialog = null;
    /**
     * Stays null until onWindowFocusChanged has run.
     */
    private ImageView imageView;
    /**
     * Read only when the message text is clicked, so it may be set before or after setMessage.
     */
    private OnReloadListener callback;


    public CustomProgressDialog(Context context){
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static CustomProgressDialog createDialog(Context context){
        // Style and layout are resolved by name at run time, so both must exist in the host app's
        // resources under these names.
        int progress_style = context.getResources().getIdentifier("CustomProgressDialog", "style", context.getPackageName());
        customProgressDialog = new CustomProgressDialog(context, progress_style);

        int progress_layout = context.getResources().getIdentifier("customprogressdialog", "layout", context.getPackageName());
        View view = View.inflate(context, progress_layout, null);
        customProgressDialog.setContentView(view);
        Window dialogWindow = customProgressDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        Log.d("CustomProgressDialog", "bbb");

        // Only outside touches are blocked; this call does not change how the back key behaves.
        customProgressDialog.setCanceledOnTouchOutside(false);

        return customProgressDialog;
    }

    public static CustomProgressDialog getInstance(Context context){
        // Compares contexts by identity, so a different Activity gets a new dialog rather than one
        // bound to the old window.
        if(customProgressDialog == null || customProgressDialog.context != context){
            customProgressDialog = createDialog(context);
        }

        return customProgressDialog;
    }

    public void onWindowFocusChanged(boolean hasFocus){

        if (customProgressDialog == null){

            return;
        }

        // The animation is started here rather than at creation because the animated background is
        // started once the window has focus.
        imageView = (ImageView) findViewById("loadingImageView");
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
        Log.d("CustomProgressDialog", "aaa");
    }

    public CustomProgressDialog setTitile(String strTitle){


        return customProgressDialog;
    }

    public CustomProgressDialog setMessage(String strMessage){

        TextView tvMsg = (TextView)findViewById("id_tv_loadingmsg");
        if(tvMsg != null){
            // The click handler reads callback when the click happens, not when it is attached, so
            // a later setOnReloadClickLister still takes effect.
            tvMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null){
                        callback.OnReloadListener();
                    }
                }
            });

            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }


    public void hideImage(){
        if(imageView != null){
            imageView.setVisibility(View.GONE);
        }
    }

    public void showImage(){
        if(imageView != null){
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnReloadListener{
        public void OnReloadListener();
    }

    /**
     * Replaces any earlier listener; passing null turns off reload clicks.
     */
    public void setOnReloadClickLister(OnReloadListener listener){

        callback = listener;
    }

    // Looks up a view by its resource name in the host package.
    public View findViewById(String resName) {
        return super.findViewById(getContext().getResources().getIdentifier(resName, "id", getContext().getPackageName()));
    }
}
