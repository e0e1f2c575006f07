/*
 * Shows a fixed help screen: it reuses a layout with a title bar and a text view, hides that
 * layout's buy button, توشه label and progress panel, and fills the text view with the Persian
 * help text for customers, service men and توشه.
 */
package info.ixvavio.kartushe.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import info.ixvavio.kartushe.MyApplication;
import info.ixvavio.kartushe.R;

/**
 * The app's help: how customers and service men use it.
 */
public class Activity_Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tushe_help);
        // Logs the screen to Firebase Analytics under the class's simple name.
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), null);
        ((TextView) findViewById(R.id.tvTitle)).setText("راهنما");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This screen loads nothing and sells nothing, so the layout's buy, balance and loading
        // views are hidden rather than left empty.
        findViewById(R.id.imgBuy).setVisibility(View.GONE);
        findViewById(R.id.tvTushe).setVisibility(View.GONE);
        findViewById(R.id.progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvTitles)).setText(
                "کارفرما: درخواست خدمات، کالا یا آماده به خدمت خود را از دکمه + صفحه اصلی ثبت کنید، "
                        + "پیشنهاد متخصصان را ببینید، یکی را بپذیرید و پس از پایان کار به آن امتیاز دهید.\n\n"
                        + "متخصص: درخواست ها را در صفحه اصلی یا با جستجو پیدا کنید و برای آن ها پیشنهاد قیمت و زمان بفرستید؛ "
                        + "پس از پذیرش، از بخش پیام با کارفرما گفتگو کنید.\n\n"
                        + "توشه: نردبان و تمدید درخواست ها با توشه انجام می شود؛ از منو توشه بخرید.");
    }
}
