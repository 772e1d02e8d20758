// Stand-in de com.ibm.dse.base.Hashtable: una java.util.Hashtable.
package com.ibm.dse.base;

public class Hashtable extends java.util.Hashtable
{
}
