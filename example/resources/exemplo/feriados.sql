-- Feriados de exemplo (2025), carregados pelo PortalExemplo na partida.
DELETE FROM feriado;
INSERT INTO feriado (fer_dtferiado, fer_tpabrangencia, fer_tpferiado, fer_dsferiado, fer_flbancario, fer_cdlocalidade) VALUES
	(DATE '2025-01-01', 1, 1, 'Confraternização Universal', 'S', NULL),
	(DATE '2025-03-17', 3, 1, 'Aniversário de Aracaju', 'N', 2800308),
	(DATE '2025-04-18', 1, 1, 'Paixão de Cristo', 'S', NULL),
	(DATE '2025-04-21', 1, 1, 'Tiradentes', 'S', NULL),
	(DATE '2025-05-01', 1, 1, 'Dia do Trabalho', 'S', NULL),
	(DATE '2025-06-19', 2, 2, 'Corpus Christi', 'N', NULL),
	(DATE '2025-07-08', 2, 1, 'Emancipação Política de Sergipe', 'N', NULL),
	(DATE '2025-09-07', 1, 1, 'Independência do Brasil', 'S', NULL),
	(DATE '2025-10-12', 1, 1, 'Nossa Senhora Aparecida', 'S', NULL),
	(DATE '2025-11-02', 1, 1, 'Finados', 'S', NULL),
	(DATE '2025-11-15', 1, 1, 'Proclamação da República', 'S', NULL),
	(DATE '2025-12-08', 3, 1, 'Nossa Senhora da Conceição', 'N', 2800308),
	(DATE '2025-12-25', 1, 1, 'Natal', 'S', NULL);
