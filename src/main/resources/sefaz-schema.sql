-- Esquema do banco SefazPool (H2 em modo Oracle), executado quando o pool é criado.

-- Feriados: abrangência 1 nacional, 2 estadual, 3 municipal; tipo 2 é ponto facultativo.
CREATE TABLE IF NOT EXISTS feriado (
	fer_dtferiado DATE NOT NULL,
	fer_tpabrangencia NUMBER(1) NOT NULL,
	fer_tpferiado NUMBER(1) DEFAULT 1 NOT NULL,
	fer_dsferiado VARCHAR2(100) NOT NULL,
	fer_flbancario CHAR(1) DEFAULT 'N' NOT NULL,
	fer_cdlocalidade NUMBER(10),
	CONSTRAINT ck_fer_abrangencia CHECK (fer_tpabrangencia IN (1, 2, 3))
);

-- Solicitações de consulta background; situação nula é pendente, 1 em execução, 2 erro, 3 concluída.
CREATE TABLE IF NOT EXISTS consulta_background (
	cbk_nmarquivosql VARCHAR2(200) PRIMARY KEY,
	cbk_cdsistema VARCHAR2(50) NOT NULL,
	cbk_cdusuario VARCHAR2(50) NOT NULL,
	cbk_sql VARCHAR2(4000) NOT NULL,
	cbk_nmarquivo VARCHAR2(200) NOT NULL,
	cbk_lstlabelcampos VARCHAR2(2000),
	cbk_lsttamcampos VARCHAR2(1000),
	cbk_dtsolicitacao DATE NOT NULL,
	cbk_dtinicioexecucao DATE,
	cbk_dtfimexecucao DATE,
	cbk_cdsituacao NUMBER(1)
);
