/*
 * Report exception whose constructors only forward to ExcecaoSefaz; GerenciadorRelatorio wraps its
 * failures in it.
 */
package br.gov.se.sefaz.relatorios;

import br.gov.se.sefaz.util.ExcecaoSefaz;

public class ExcecaoRelatorio extends ExcecaoSefaz {

    public ExcecaoRelatorio() {
    }

    public ExcecaoRelatorio(String message) {
        super(message);
    }

    public ExcecaoRelatorio(String message, Throwable cause) {
        super(message, cause);
    }

    public ExcecaoRelatorio(Throwable cause) {
        super(cause);
    }
}
