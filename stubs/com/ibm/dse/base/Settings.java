// Stand-in de com.ibm.dse.base.Settings: la configuracion se lee del fichero settings.properties
// del classpath, una sola vez.
package com.ibm.dse.base;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class Settings
{
    private static final KeyedCollection settings = leer();

    public static KeyedCollection getSettings()
    {
        return settings;
    }

    private static KeyedCollection leer()
    {
        Properties propiedades = new Properties();
        try (InputStream in = Settings.class.getResourceAsStream("/settings.properties"))
        {
            if (in != null)
                propiedades.load(in);
        }
        catch (java.io.IOException e)
        {
            System.out.println("Settings::getSettings::No se puede leer settings.properties: " + e);
        }
        KeyedCollection leidos = new KeyedCollection();
        leidos.setName("settings");
        for (Enumeration e = propiedades.propertyNames(); e.hasMoreElements();)
        {
            String nombre = (String) e.nextElement();
            leidos.setValueAt(nombre, propiedades.getProperty(nombre));
        }
        return leidos;
    }
}
