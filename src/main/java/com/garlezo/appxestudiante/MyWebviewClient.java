/*
 * Intercepts link navigation in the activity's WebView: links using the nav: or navs: schemes are
 * rewritten to http or https and handed to an outside app through ACTION_VIEW, while all other
 * links keep loading inside the WebView. It also replaces pages that fail to load with short
 * inline HTML messages, using a different overload depending on the API level.
 */
package com.garlezo.appxestudiante;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Clase: MyWebviewClient
// Objetivo: Manejar errores y acciones especificas del web browser.

class MyWebviewClient extends WebViewClient {

    // Objetivo: Atrapar urls en el web browser con los protocolos especiales
    //           nav: y navs: para abrirlas fuera de la app como http y https.
    //           Las demas URLs las carga el web browser normalmente.
    //Entrada: Recibe request (URL especial)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String request) {

        //Vector auxiliar para recibir los atributos dentro de la URL
        String[] attr = new String[2];

        //Vector auxiliar para almacenar los atributos dentro de la URL.
        String[] newAddress = new String[2];

        //Inicialmente se separan los atributos de la URL para ver si incluye algun protocolo
        //Si no tiene un protocolo se asume que la URL es http
        if( request.indexOf(':') > 0 ){
            attr = request.split(":", 2);
        }else{
            attr[0] = "http";
            attr[1] = request;
        }

        //La segunda posición del vector contiene los atributos de la URL sin el protocolo.
        newAddress[1] = attr[1];

        //Switch para convertir la URL en una forma que sea correcta para Android Intents.
        boolean accepted;
        // The match is case-sensitive, so "NAV:" falls to default and loads inside the WebView.
        switch(attr[0]){
            // URLs especiales
            // nav://www.google.com
            case "nav":
                accepted = true;
                newAddress[0] = "http";
                break;
            case "navs":
                accepted = true;
                newAddress[0] = "https";
                break;

            //para todos los demas protocolos
            default:
                // Returning false lets the WebView load the link itself, so newAddress[0] is not
                // used on this path.
                accepted = false;
                newAddress[0] = attr[0];
                break;
        }

        //Si accepted es verdadero se crea un Intent y se abre el web browser o app adecuada.
        if(accepted) {
            //Reconstruir la URL del proceso anterior
            String url = newAddress[0]+":"+newAddress[1];
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
        }

        // True tells the WebView not to load the link itself, since an outside app already
        // received it.
        return accepted;
    }

    //Procesa errores HTTP (pagina no encontrada)
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older overload fires on any load error and replaces the whole page with a plain
        // message.
        String error = "Page not found";
        view.loadData(error, "text/html; charset=utf-8", "utf-8");
    }

    //Procesa errores de HTTP de la pagina principal (sin conexión a internet)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The newer overload also fires for images and scripts; only a failure of the main page
        // replaces the content, and the link retries the portal home page.
        if (request.isForMainFrame()) {
            String html = "<html><body>Swe necesita una conexion a internet estable para que esta aplicacion funcione correctmente.<br><br><A HREF='https://portal.example/public/'>Intente nuevamente</A></body></html>";
            view.loadData(html, "text/html; charset=utf-8", "utf-8");
        }
    }

}
