/*
 * Builds a text dump of the wrapped object by reflection. It gathers the declared methods of the
 * object's class and each superclass below java.lang.Object, then keeps the zero-argument ones
 * whose names start with get or is. These are sorted by name and invoked, and each appears as
 * "Name: value". More than four getters print one per line; otherwise they share a single line
 * separated by " | ".
 */
package br.gov.se.sefaz.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ToStringer
{
	/**
	 * Read on every toString call; a null here makes getClass throw, which toString reports as a
	 * RuntimeException.
	 */
	private Object object;

	public ToStringer(Object object){
		this.object = object;
	}

	/**
	 * Any failure, such as a null object or a getter that throws, is printed and rethrown as a
	 * RuntimeException carrying only the message.
	 */
	public String toString(){
		StringBuffer retorno = null;
		try	{
			Method[] methods = getMethods(object.getClass());
			List methodList = Arrays.asList(methods);
			methodList = onlyGetterMethods(methodList);
			sortMethods(methodList);
			retorno = returnMethodValues(methodList);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		return retorno.toString();
	}

	private StringBuffer returnMethodValues(List methodList) throws IllegalAccessException, InvocationTargetException {
		// Layout example: five getters give "[" and a newline, one "Name: value" per line, then
		// "]" on its own line; three give "[ A: 1 | B: 2 | C: 3 ]".
		boolean big = methodList.size() > 4;
		StringBuffer retorno = new StringBuffer("["+ (big? "\n" : " "));
		for(Iterator iterator = methodList.iterator(); iterator.hasNext();){
			Method method = (Method) iterator.next();
			// getDeclaredMethods includes private methods, so access is opened before invoking.
			method.setAccessible(true);
			String valorCampo = method.invoke(object, null) != null? method.invoke(object, null).toString() : "null";
			// Strips the prefix, e.g. isActive becomes Active and getName becomes Name.
			retorno.append(method.getName().substring(method.getName().startsWith("is")? 2 : 3)+ ": " + valorCampo);
			retorno.append(iterator.hasNext()? (big? "\n" : " | ") : (big? "\n]" : " ]"));
		}
		// With no getters the loop never runs, so this turns "[ " into "[ ]".
		if (methodList.isEmpty())
			retorno.append("]");
		return retorno;
	}

	/**
	 * A name cannot start with both get and is, so the two independent tests add each method at
	 * most once.
	 */
	private List onlyGetterMethods(List methods){
		List methodList = new ArrayList();
		for(Iterator iterator = methods.iterator(); iterator.hasNext();){
			Method method = (Method) iterator.next();
			if(method.getName().startsWith("get") && method.getParameterTypes().length == 0)
				methodList.add(method);
			if(method.getName().startsWith("is") && method.getParameterTypes().length == 0)
				methodList.add(method);
		}
		return methodList;
	}

	/**
	 * Walks up the superclass chain, placing subclass methods first. The walk stops at a null
	 * superclass or at Object, so getClass is never listed.
	 */
	private Method[] getMethods(Class clazz){
		Method[] thisMethods = clazz.getDeclaredMethods();
		Class superClass = clazz.getSuperclass();
		if(isNotObjectClass(superClass)){
			Method[] superMethods = getMethods(superClass);
			return concatMethodArrays(thisMethods, superMethods);
		}
		return thisMethods;
	}

	/**
	 * Collections.sort is stable, so methods with equal names keep their gathered order.
	 */
	private void sortMethods(List methods){
		Collections.sort(methods, new Comparator(){
			public int compare(Object first, Object second) {
				Method method1 = (Method)first;
				Method method2 = (Method)second;
				return method1.getName().compareTo(method2.getName());
			}
		});
	}

	private boolean isNotObjectClass(Class aClass){
		if(((aClass != null)&&!aClass.getName().equals("java.lang.Object"))){
			return true;
		} else {
			return false;
		}
	}

	private Method[] concatMethodArrays(Method[] array1, Method[] array2){
	    Method ret[] = new Method[array1.length + array2.length];
	    System.arraycopy(array1, 0, ret, 0, array1.length);
	    System.arraycopy(array2, 0, ret, array1.length, array2.length);
	    return ret;
	}
	
	public static void main(String[] args) {
		TestClass test = new TestClass();
		test.setAField2('A');
	}
}
