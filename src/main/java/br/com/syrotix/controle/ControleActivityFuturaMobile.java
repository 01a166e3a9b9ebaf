package br.com.syrotix.controle;

import futura.android.controle.ControleActivity;

/**
 * The app's screens: each menu item with the screen it opens, and the edit status of each screen.
 */
public class ControleActivityFuturaMobile extends ControleActivity {
}
