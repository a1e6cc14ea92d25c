/*
 * Process-wide registry that maps a DAO type to the implementation class built for it, then
 * creates new instances of that class by reflection. addDAOClass must register a type before
 * getDAO is asked for it. The map is wrapped with Collections.synchronizedMap.
 */
package br.gov.se.sefaz.dao;

import br.gov.se.sefaz.trans.Credencial;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FabricaDAO {

	/**
	 * Eager singleton returned by getInstancia; the private constructor keeps other code from
	 * making more.
	 */
	private static FabricaDAO fabricaDAO = new FabricaDAO();

	private Map daos;

	private FabricaDAO() {
		daos = Collections.synchronizedMap(new HashMap());
	}

	public static FabricaDAO getInstancia() {
		return fabricaDAO;
	}

	/**
	 * A later call with the same tipoClass replaces the earlier mapping.
	 */
	public void addDAOClass(Class tipoClass, Class implClass) {
		daos.put(tipoClass, implClass);
	}

	/**
	 * Builds a new instance through the public (Credencial) constructor of the registered class. A
	 * missing registration, a missing constructor or a failure inside the constructor all surface
	 * as DAOException.
	 */
	public DAO getDAO(Class daoClass, Credencial cred) throws DAOException {
		try {
			Class daoImplClass = (Class)daos.get(daoClass);

			if (daoImplClass == null)
				throw new DAOException("FabricaDAO.getDAO():: DAO nao cadastrado: "
					+ daoClass.getName());

			Constructor constructor = daoImplClass.getConstructor(new Class[]{Credencial.class});
			return (DAO) constructor.newInstance(new Object[] { cred });
		} catch(InvocationTargetException ite){
			throw new DAOException(ite, ite.getMessage());			
		} catch (Exception e) {
			throw new DAOException(e, e.getMessage());
		}
	}
	
	/**
	 * Same lookup, but it uses the public no-argument constructor, so no credential is passed.
	 */
	public DAO getDAO(Class daoClass) throws DAOException {
		try {
			Class daoImplClass = (Class)daos.get(daoClass);
			if (daoImplClass == null)
				throw new DAOException("FabricaDAO.getDAO():: DAO nao cadastrado: "
					+ daoClass.getName());
			Constructor constructor = daoImplClass.getConstructor(new Class[]{});
			return (DAO) constructor.newInstance(new Object[] { });
		} catch(InvocationTargetException ite){
			throw new DAOException(ite, ite.getMessage());			
		} catch (Exception e) {
			throw new DAOException(e, e.getMessage());
		}
	}

}
