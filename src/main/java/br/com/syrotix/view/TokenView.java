/*
 * Shows the token field; pressing activate sends the trimmed text to TokenServico.ativar. Any
 * exception shows its message and keeps the screen open to retry.
 */
package br.com.syrotix.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import genericFutura.token.TokenServico;

/**
 * Activation by token, the first run's licence check: the token goes to the activation service, and its refusal is
 * shown.
 */
public class TokenView extends BaseActivityFuturaMobile {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        findViewById(R.id.Token_btnAtivar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = ((EditText) findViewById(R.id.Token_edToken)).getText().toString().trim();
                try {
                    TokenServico.ativar(token);
                    // Reached only when ativar returns without throwing, so the screen closes only
                    // on a successful activation.
                    finish();
                } catch (Exception e) {
                    MensagemView.show(TokenView.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }
        });
    }
}
