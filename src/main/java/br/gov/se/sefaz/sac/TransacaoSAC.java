package br.gov.se.sefaz.sac;

/**
 * Marca as transações de uma aplicação acompanhadas pelo SAC.
 */
public interface TransacaoSAC {
}
