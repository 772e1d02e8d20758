// Stand-in de com.ibm.dse.base.IndexedCollection: datos en el orden en que se anaden.
package com.ibm.dse.base;

public class IndexedCollection extends DataCollection
{
}
