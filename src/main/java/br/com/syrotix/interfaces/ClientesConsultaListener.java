package br.com.syrotix.interfaces;

import android.view.View;
import android.widget.AdapterView;

/** The client search screen: told of a click on a result (id = the client's id) and of a search with results. */
public interface ClientesConsultaListener {

    void onItemClick(AdapterView<?> listView, View view, int position, long id);

    void onConsultaCompleta();
}
