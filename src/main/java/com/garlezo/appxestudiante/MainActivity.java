/*
 * Hosts the portal website in a WebView with JavaScript on, plus a floating menu: one toggle
 * button shows or hides three action buttons (reload, rate, share) and their labels. Each click on
 * the toggle flips toggleClickState, and that flag alone decides whether the menu expands or
 * collapses. The WebView's back/forward history is written to the Bundle in onSaveInstanceState
 * and read back in onCreate, so recreating the activity keeps the current page. The back key first
 * walks that WebView history and only leaves the activity when there is nothing left to go back
 * to.
 */
package com.garlezo.appxestudiante;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.EditText;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous listeners below can pass it as a Context, since
     * inside them "this" is the listener.
     */
    AppCompatActivity app = this;

    WebView webView;
    EditText reloadText;
    FloatingActionButton reloadFloatingButton;
    EditText rateText;
    FloatingActionButton rateFloatingButton;
    EditText shareText;
    FloatingActionButton shareFloatingButton;
    FloatingActionButton toggleFloatingButton;

    /**
     * Both flags start false and flip on every click; each picks the button's rotation target
     * (true gives 180 degrees, false gives 0), and toggleClickState also records whether the menu
     * is currently expanded.
     */
    boolean reloadClickState = false;
    boolean toggleClickState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Inicializar el web browser
        webView = findViewById(R.id.webbrowser);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links using the nav: and navs: schemes open in an outside app, and load errors are
        // replaced with inline messages.
        webView.setWebViewClient(new MyWebviewClient());

        //Inicializar botones flotantes y sus etiquetas
        reloadText = findViewById(R.id.reloadText);
        reloadFloatingButton = findViewById(R.id.reloadFloatingButton);
        rateText = findViewById(R.id.rateText);
        rateFloatingButton = findViewById(R.id.ratefloatingButton);
        shareText = findViewById(R.id.shareText);
        shareFloatingButton = findViewById(R.id.sharefloatingButton);
        toggleFloatingButton = findViewById(R.id.togglefloatingButton);

        //Inicialmente ocultar los botones y etiquetas
        reloadText.setVisibility(View.INVISIBLE);
        reloadFloatingButton.setVisibility(View.INVISIBLE);
        rateText.setVisibility(View.INVISIBLE);
        rateFloatingButton.setVisibility(View.INVISIBLE);
        shareText.setVisibility(View.INVISIBLE);
        shareFloatingButton.setVisibility(View.INVISIBLE);

        //Este boton limpia el cache y vuelve a cargar la pagina principal
        reloadFloatingButton.

                setOnClickListener(new View.OnClickListener()

                {
                    public void onClick(View v) {
                        // The rotation alternates 0, 180, 0 degrees across clicks, acting only as
                        // feedback; the reload below runs on every click, whatever this flag
                        // holds.
                        reloadClickState = reloadClickState ? false : true;
                        // The fast_out_slow_in interpolator exists only from API 21, so older
                        // devices skip the animation but still reload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Interpolator interpolador = AnimationUtils.loadInterpolator(getBaseContext(), android.R.interpolator.fast_out_slow_in);
                            v.animate()
                                    .rotation(reloadClickState ? 180f : 0f)
                                    .setInterpolator(interpolador)
                                    .start();
                        }

                        //Limpiar el cache y cargar la pagina de inicio
                        webView.clearCache(true);
                        webView.loadUrl("https://portal.example/public/");

                    }
                });

        //Esete boton nos lleva al play store a calificar nuestra aplicación
        rateFloatingButton.

                setOnClickListener(new View.OnClickListener()

                {
                    public void onClick(View v) {

                        Intent rateIntent;
                        try {
                            // Tries the store app's market: scheme first; if no app handles it,
                            // startActivity throws ActivityNotFoundException and the catch opens
                            // the same details page over https instead.
                            rateIntent = rateIntentForUrl("market://details");
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException e) {
                            rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
                            startActivity(rateIntent);
                        }

                    }
                });

        //Este boton nos permite compartir la app mediante varios medios cel instala para compartir
        shareFloatingButton.

                setOnClickListener(new View.OnClickListener()

                {
                    public void onClick(View v) {
                        // ACTION_SEND with text/plain lets any app that accepts shared text
                        // receive the subject and link, and the chooser lists them every time
                        // instead of using a default app.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        String shareSubText = "Kine EPE - Por Estudiantes, Para Estudiantes";
                        String shareBodyText = "https://play.google.com/store/apps/details?id=com.garlezo.appxestudiante";
                        i.putExtra(Intent.EXTRA_SUBJECT, shareSubText);
                        i.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        startActivity(Intent.createChooser(i, "Compartir Kine App con"));
                    }
                });

        //Boton para expandir y contraer el menu de tres botones
        toggleFloatingButton.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                toggleClickState = toggleClickState ? false : true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Interpolator interpolador = AnimationUtils.loadInterpolator(getBaseContext(), android.R.interpolator.fast_out_slow_in);
                    v.animate()
                            .rotation(toggleClickState ? 180f : 0f)
                            .setInterpolator(interpolador)
                            .start();
                }

                    //cambiar el color fondo del boton
                    if (toggleClickState) {
                        toggleFloatingButton.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));

                        //expandir botones
                        Animation a = AnimationUtils.loadAnimation(app, R.anim.expand_in);
                        reloadFloatingButton.startAnimation(a);
                        rateFloatingButton.startAnimation(a);
                        shareFloatingButton.startAnimation(a);

                        //mostrar las etiquetas y botones
                        reloadText.setVisibility(View.VISIBLE);
                        reloadFloatingButton.setVisibility(View.VISIBLE);
                        rateText.setVisibility(View.VISIBLE);
                        rateFloatingButton.setVisibility(View.VISIBLE);
                        shareText.setVisibility(View.VISIBLE);
                        shareFloatingButton.setVisibility(View.VISIBLE);
                    } else {
                        toggleFloatingButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

                        //contraer botones
                        Animation a = AnimationUtils.loadAnimation(app, R.anim.expand_out);
                        reloadFloatingButton.startAnimation(a);
                        rateFloatingButton.startAnimation(a);
                        shareFloatingButton.startAnimation(a);

                        //Esconder las etiquetas y botones
                        reloadText.setVisibility(View.INVISIBLE);
                        reloadFloatingButton.setVisibility(View.INVISIBLE);
                        rateText.setVisibility(View.INVISIBLE);
                        rateFloatingButton.setVisibility(View.INVISIBLE);
                        shareText.setVisibility(View.INVISIBLE);
                        shareFloatingButton.setVisibility(View.INVISIBLE);
                    }
            }
        });

        //Cargar estado previo de la aplicacion
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else
            webView.loadUrl("https://portal.example/public/");
    }

    //Regresar a la pagina anterior en el historial en lugar de cerrar la app con el botón back
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //Guardar el estado de la aplicación
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's history into the Bundle that onCreate passes to restoreState.
        webView.saveState(outState);
    }

    //Método semi-auxiliar para calificar la app
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store screen out of the back stack, so returning from it lands back
        // in this app; from API 21 NEW_DOCUMENT opens it as its own task, and older versions use
        // CLEAR_WHEN_TASK_RESET instead.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {

            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

}
