/*
 * Shows a grid of fixed color swatches, a preview of the chosen color, and a button that opens a
 * color picker dialog. The starting color comes from the caller's "key_current_color" extra and is
 * white when absent. Each swatch tap resolves its color resource into selectedColor and repaints
 * the preview. Tapping the preview returns the color with the flash flag true, the back label
 * returns it with false, and the menu area or the Back key ends the screen as cancelled.
 */
package jp.co.telnolio.android.app.quick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ASelectColor extends Activity implements View.OnClickListener {

    /**
     * Built at the end of onCreate and dismissed then cleared in onDestroy, so it exists only
     * between those two callbacks.
     */
    ColorPickerDialog colorPickerDialog;
    /**
     * Holds a resolved ARGB value, not a resource ID; this is the value returned to the caller.
     */
    int selectedColor;
    private TextView colorPreview;
    /**
     * Static and rebuilt on every onCreate; its order only decides the order in which swatch
     * listeners are set.
     */
    public static int[] swatchIds;

    //===============================================
    // 選択状態のカラーをプレビューに表示します。
    //===============================================
    final void updatePreview() {
        colorPreview.setBackgroundColor(selectedColor);
    }

    //===============================================
    // 親Activitiyへカラーデータとフラッシュ状態を送信します。
    //===============================================
    private void finishWithColor(boolean flashState) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the color and the flash flag under these exact keys, and both are
        // always sent together with RESULT_OK.
        bundle.putInt("Key_FlashColor", this.selectedColor);
        bundle.putBoolean("key_FlahsOn", flashState);
        intent.putExtras(bundle);
        // The result must be set before finish(), or the caller would not receive these extras.
        setResult(RESULT_OK, intent);
        finish();

    }

    //===============================================
    // 親Activitiyへキャンセル情報を送信します。
    //===============================================
    private void cancel() {
        Intent canceledData = new Intent();
        canceledData.putExtra("key.canceledData", "キャンセル");
        this.setResult(RESULT_CANCELED, canceledData);
        // 現在のアクティビティ（ここでは、このActivity）を終了させ、元のActivityに戻る
        this.finish();
    }

    //===============================================
    // 定義 onClick --->> ボタンクリック
    //===============================================
    public void onClick(View v) {
        // Holds a color resource ID; starting at white means the white swatch case only needs to
        // break.
        int color = R.color.white;
        int id = v.getId();

        if (id == R.id.other_color) {
            // Only opens the dialog; selectedColor and the preview are left as they are here.
            this.colorPickerDialog.show();

        } else if (id == R.id.color_back) {
            finishWithColor(false);

        } else if (id == R.id.color_ok) {
            finishWithColor(true);

        } else if (id == R.id.color_menu) {
            cancel();


        } else {
            // Maps the tapped swatch to its color resource. For example, color_v_red gives
            // R.color.v_red, which getColor then turns into an ARGB int stored in selectedColor
            // and painted on the preview.
            switch (id) {
                // ホワイト
                case R.id.color_whitea:
                    break;
                case R.id.color_l_pink:
                    color = R.color.light_pink;
                    break;
                case R.id.color_l_red:
                    color = R.color.light_red;
                    break;
                case R.id.color_l_orange:
                    color = R.color.light_orang;
                    break;

                case R.id.color_v_perple:
                    color = R.color.v_perple;
                    break;
                case R.id.color_v_pink:
                    color = R.color.v_pink;
                    break;
                case R.id.color_v_red:
                    color = R.color.v_red;
                    break;
                case R.id.color_v_orange:
                    color = R.color.v_orang;
                    break;
                case R.id.color_v_blue:
                    color = R.color.v_blue;
                    break;
                case R.id.color_v_lblue:
                    color = R.color.v_lblue;
                    break;
                case R.id.color_v_green:
                    color = R.color.v_green;
                    break;

            }

            // 選択されたカラーを描画します。
            this.selectedColor = this.getResources().getColor(color);
            updatePreview();
        }

    }

    //===============================================
    // 定義 onCreate
    //===============================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since every findViewById below looks up views inside it.
        setContentView(R.layout.activity_aselect_color);
        // 選択色
        int def = Color.WHITE;
        // インテント情報を取得する
        Intent selectColor = getIntent();
        // 選択カラーを取得
        selectedColor = selectColor.getIntExtra("key_current_color", def);
        // fill ID array
        swatchIds = new int[]{
                R.id.color_whitea, R.id.color_l_pink, R.id.color_l_red,
                R.id.color_l_orange, R.id.color_v_perple, R.id.color_v_pink,
                R.id.color_v_red, R.id.color_v_orange, R.id.color_v_green,
                R.id.color_v_lblue, R.id.color_v_blue};


        // カラーボタンにイベントを設定します。
        for (int i = 0; i < swatchIds.length; i++) {
            // Each swatch sends its taps to onClick, where its ID picks the color.
            findViewById(swatchIds[i]).setOnClickListener(this);
        }
        // その他カラーボタンにイベントを設定します。
        ((ImageView) findViewById(R.id.other_color)).setOnClickListener(this);
        // 戻るボタンイベント
        ((TextView) findViewById(R.id.color_back)).setOnClickListener(this);
        // メニューボタン
        ((RelativeLayout) findViewById(R.id.color_menu)).setOnClickListener(this);

        // 最後に選択されたカラー表示場所にイベントを設定します。
        this.colorPreview = (TextView) findViewById(R.id.color_ok);
        this.colorPreview.setOnClickListener(this);
        // Must run after colorPreview is assigned. If the caller passed no color, the default is
        // opaque white.
        updatePreview();
        // カラーピッカーダイアログを生成します。
        this.colorPickerDialog = new ColorPickerDialog(this, new ColorSelectBridge(this), Color.WHITE);
    }

    //================================================================
    // 定義 onDestroy
    //================================================================
    @Override
    protected void onDestroy() {
        // カラーピッカーダイアログを解放します。
        this.colorPickerDialog.dismiss();
        // The dialog is dismissed first so it closes if it is still showing, and the field is
        // cleared before the superclass finishes destroying the activity.
        this.colorPickerDialog = null;
        super.onDestroy();
    }


    //================================================================
    // 定義 onKeyDown --->> 戻るキーでキャンセル
    //================================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // Back always ends this screen as a cancel, never with the current color. Any other key
        // returns false without calling the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            result = true;
            cancel();
        }

        // Returning true for Back marks the key as consumed, so only cancel() ends the screen.
        return result;

    }

}
