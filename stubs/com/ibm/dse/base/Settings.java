// Stand-in de com.ibm.dse.base.Settings: la configuracion se lee del fichero settings.properties
// del classpath.
package com.ibm.dse.base;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class Settings
{
    public static KeyedCollection getSettings()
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
        KeyedCollection settings = new KeyedCollection();
        settings.setName("settings");
        for (Enumeration e = propiedades.propertyNames(); e.hasMoreElements();)
        {
            String nombre = (String) e.nextElement();
            settings.setValueAt(nombre, propiedades.getProperty(nombre));
        }
        return settings;
    }
}
