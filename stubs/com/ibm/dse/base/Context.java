// Stand-in de com.ibm.dse.base.Context: los datos de una operacion.
package com.ibm.dse.base;

public class Context extends KeyedCollection
{
}
