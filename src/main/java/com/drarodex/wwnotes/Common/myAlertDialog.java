/*
 * Shows a dialog with an icon, a coloured title, a message and confirm and cancel buttons.
 * newInstance puts the texts and resource ids in the arguments bundle and keeps the callback in a
 * field. onCreateView inflates and wires the views, onViewCreated fills them from the arguments,
 * and onStart sets the window to 85% of the display width. Either button closes the dialog first,
 * then reports true for confirm or false for cancel.
 */
package com.drarodex.wwnotes.Common;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.drarodex.wwnotes.R;

public class myAlertDialog extends AppCompatDialogFragment implements View.OnClickListener {



    /**
     * Receives true from the confirm button and false from the cancel button.
     */
    public interface ButtonDialogAction {
        public void onButtonClicked(boolean confirm);
    }
    public static String TAG="OneButtonDialogTag";
    protected static final String ARG_TITLE="ARG_TITLE";
    protected static final String ARG_MESSAGE="ARG_MESSAGE";
    protected static final String ARG_IMAGE_RESOURCE_ID="ARG_IMAGE_RESOURCE_ID";
    protected static final String ARG_COLOR_RESOURCE_ID="ARG_COLOR_RESOURCE_ID";
    protected static final String ARG_BUTTON_CONFIRM_TEXT="ARG_CONFIRM_BUTTON_TEXT";
    protected static final String ARG_BUTTON_CANCEL_TEXT="ARG_CANCEL_BUTTON_TEXT";
    private ButtonDialogAction buttonDialogAction;

    /**
     * color_resource_id must name a colour resource, since it is resolved with getColor.
     * image_resource_id goes to setImageResource. Pass "" as the cancel text to show only the
     * confirm button.
     */
    public static myAlertDialog newInstance(String title, String message,
                                            String button_confirm_text,
                                            String button_cancel_text,
                                            int image_resource_id,
                                            int color_resource_id,
                                            ButtonDialogAction buttonDialogAction){

        myAlertDialog fragment = new myAlertDialog();

        fragment.buttonDialogAction=buttonDialogAction;

        Bundle args=new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE,message);
        args.putString(ARG_BUTTON_CONFIRM_TEXT,button_confirm_text);
        args.putString(ARG_BUTTON_CANCEL_TEXT,button_cancel_text);
        args.putInt(ARG_IMAGE_RESOURCE_ID,image_resource_id);
        args.putInt(ARG_COLOR_RESOURCE_ID,color_resource_id);
        fragment.setArguments(args);

        return fragment;

    }


    private static final double DIALOG_WINDOW_WIDTH =0.85;
    // Layout Views

    ImageView ivDialogIcon;
    TextView tvTitle;
    TextView tvMessage;
    Button btnConfirm;
    Button btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window=getDialog().getWindow();
        if (window!=null){

            // Dropping the title bar must happen before the dialog's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view= inflater.inflate(getContentView(),container,false);

        ivDialogIcon=view.findViewById(R.id.dlg_one_button_iv_icon);
        tvTitle=view.findViewById(R.id.dlg_one_button_tv_title);
        tvMessage=view.findViewById(R.id.dlg_one_button_tv_message);
        btnConfirm=view.findViewById(R.id.dlg_one_button_btn_ok);
        btnConfirm.setOnClickListener(this);
        btnCancel=view.findViewById(R.id.dlg_one_button_btn_cancel);
        btnCancel.setOnClickListener(this);


        // Touching outside the dialog does not dismiss it
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must come from newInstance; other keys read as null or 0.
        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MESSAGE);
        String button_confirm_text = getArguments().getString(ARG_BUTTON_CONFIRM_TEXT);
        String button_cancel_text = getArguments().getString(ARG_BUTTON_CANCEL_TEXT);
        int image_resource_id = getArguments().getInt(ARG_IMAGE_RESOURCE_ID);
        int color_resource_id = getArguments().getInt(ARG_COLOR_RESOURCE_ID);

        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(color_resource_id));
        tvMessage.setText(message);
        btnConfirm.setText(button_confirm_text);
        btnCancel.setText(button_cancel_text);
        // An empty cancel text hides that button; a null text would throw here, since equals is
        // called on it.
        if (button_cancel_text.equals("")){btnCancel.setVisibility(View.GONE);}
        ivDialogIcon.setImageResource(image_resource_id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is applied in onStart, once the dialog's window is shown.
        setDialogWindowWidth(DIALOG_WINDOW_WIDTH);
    }

    /**
     * Take 85% width of screen
     *
     * @param widthFactor (Use double value between 0 and 1 as width factor, 1.0d for full screen)
     */
    private void setDialogWindowWidth(double widthFactor) {
        Window window = getDialog().getWindow();

        Point deviceDisplaySize = new Point();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(deviceDisplaySize);

            // Example: a 1080-pixel-wide display gives a 918-pixel dialog, with height following
            // the content.
            window.setLayout((int) (deviceDisplaySize.x * widthFactor), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }



    public void closeDialog() {
        // The keyboard is hidden before dismissing, and a dialog that is not showing is left
        // alone.
        if (getDialog().isShowing()) {
            closeKeyboard();
            getDialog().dismiss();
        }
    }

    protected void closeKeyboard() {
        // The window token comes from the activity's content view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Use the activity's content view to get a window token
        View view = getActivity().findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_one_button_btn_ok:
                // The dialog is closed before the callback runs, so the callback sees it already
                // dismissed.
                closeDialog();
                if (buttonDialogAction != null) {
                    buttonDialogAction.onButtonClicked(true);
                }
                break;
            case R.id.dlg_one_button_btn_cancel:
                closeDialog();
                if (buttonDialogAction != null) {
                    buttonDialogAction.onButtonClicked(false);
                }
                break;
            default:

        }
    }

    private int getContentView() {
        return R.layout.dialog_one_button;
    }
}
