package atae.es.web.bin.servidor.upload;

import com.grupobbva.ii.sf.base.BbvaException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class ATAEFileNameGenerator {

		public Hashtable parameters;
/**
 * Constructor del generador de nombres de ficheros por defecto
 * 
 */
public ATAEFileNameGenerator() {
   System.out.println("ATAEFileNameGenerator::ATAEFileNameGenerator::fin constructor");
}
/**
 * Manejador por defecto del caso en que el fichero a crear exista, no hace nada
 * @pre:Impl fileNameTarget no debe ser null
 * @post:Impl
 * @param: fileNameTarget nombre del fichero a salvar
 * @return: void
 * @throws: BBvaException (no implementado por defecto)
 */
public void existingFileHandler(String fileNameTarget) throws BbvaException{}
/**
 * Devuelve el directorio en el que se almacena en fichero, por defecto devuelve "."
 * @pre: Impl
 * @post: Impl
 * @return: String directorio de almacenamiento
 * @throw: BBvaException (no implementado por defecto)
 */
public String getDirTarget() throws BbvaException {
     return ".";
}
/**
 * Devuelve el nombre con el que se almacena en fichero, por defecto devuelve el nombre del fichero
 * @pre: Impl
 * @post: Impl 
 * @return: String nombre del fichero
 * @throw: BBvaException (no implementado por defecto)
 */
public String getFileNameTarget(String fileNameClient) throws BbvaException {
     return fileNameClient;
}
/**
 * Devuelve un OutputFileStream para el nombre de fichero que recibe como parametro
 * @pre:Impl NO fileNameClient no debe ser NULL
 * @post:Impl
 * @param: fileNameClient nombre del fichero a salvar
 * @return: FileOutputStream fstream que crea el propio metodo, o null si el directorio
 *          o el nombre destino son null
 * @throws: BBvaException
 *          0241 En caso de no poder crear el directorio destino
 *          0242 En caso de no poder abrir el fichero destino
 *    
 */     
final public FileOutputStream getFileStream(String fileNameClient)
               throws BbvaException{
	File dirTarget; 
	File fileTarget;
	String fullNamePathTarget;
	String nameDirTarget;
	String nameFileTarget;
	FileOutputStream fstream=null;
	System.out.println("ATAEFileNameGenerator::getFileStream::Paso1");
	nameDirTarget=getDirTarget();
	System.out.println("ATAEFileNameGenerator::getFileStream::nameDirTarget:"+nameDirTarget);
	nameFileTarget=getFileNameTarget(fileNameClient);
	System.out.println("ATAEFileNameGenerator::getFileStream::nameFileTarget:"+nameFileTarget);
	
	// Either hook returning null gives null instead of an exception, so callers must check the
	// result.
	if ((nameDirTarget==null) || (nameFileTarget==null)) return null;
	System.out.println("ATAEFileNameGenerator::getFileStream::Paso2");
	dirTarget=new File(nameDirTarget);
	System.out.println("ATAEFileNameGenerator::getFileStream::Paso3");
	if (!dirTarget.isDirectory()){   
		System.out.println("ATAEFileNameGenerator::getFileStream::Paso4");
		// mkdir creates only the last level; a missing parent directory also ends in 0241.
		if (! dirTarget.mkdir()){
				System.out.println("ATAEFileNameGenerator::getFileStream::Paso5");
				throw new BbvaException("0241");// "No se puede crear directorio destino"
		}
	}
	fullNamePathTarget=nameDirTarget + File.separator + nameFileTarget;
	System.out.println("ATAEFileNameGenerator::getFileStream::fullNamePathTarget:"+fullNamePathTarget);
	// Si el fichero ya existe se llama al manejador de ficheros existentes
	fileTarget= new File(fullNamePathTarget);
	try {
		// Rejects names from getFileNameTarget that would resolve outside dirTarget; a failure to
		// resolve the paths also gives 0242.
		if (!isInsideDir(dirTarget, fileTarget))
			throw new BbvaException("0242");
	} catch (IOException ioex) {
		throw new BbvaException("0242");
	}
	System.out.println("ATAEFileNameGenerator::getFileStream::Paso6");
	// The default handler does nothing, so the stream opened below then overwrites the existing
	// file.
	if (fileTarget.exists())
       existingFileHandler(fullNamePathTarget);
	
    //Obtencion del stream de salida hacia el fichero fileTarget
	System.out.println("ATAEFileNameGenerator::getFileStream::Paso7");
	try {
		  fstream=new FileOutputStream(fileTarget);
		} catch (IOException ioex) {
			
			ByteArrayOutputStream bostream = new ByteArrayOutputStream();
			PrintWriter pWriter=new PrintWriter(bostream);
			ioex.printStackTrace(pWriter); 
			pWriter.close();
			// The BbvaException is built with only the code, so the stack trace is printed here
			// first.
			String strExecutionStack=new String(bostream.toByteArray());
			System.out.println("ATAEFileNameGenerator::getFileStream::ExecStack:"+strExecutionStack);
			throw new BbvaException("0242");
		}
	System.out.println("ATAEFileNameGenerator::getFileStream::Paso8");
	return fstream;
}

/**
 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
 * test.
 */
static boolean isInsideDir(File dir, File file) throws IOException {
	String base = dir.getCanonicalPath();
	String path = file.getCanonicalPath();
	// Appending the separator stops a sibling such as "/data/up2" from matching the base
	// "/data/up".
	if (!base.endsWith(File.separator)) base = base + File.separator;
	return path.startsWith(base);
}

public Object getParameter(String name){
	Vector lista=null;
	try{
		lista=(Vector)getParameters().get(name);
		if ((lista==null) || (lista.size()==0)) return null;
		// Returns the last value stored under the name; a missing key, an empty Vector, a null
		// table or a non-Vector value all give null.
		return lista.elementAt(lista.size()-1);
	}catch(Exception e){ 
		return null;
		}
}

public Hashtable getParameters() {
	return parameters;
}

public void setParameters(Hashtable parameters) {
	this.parameters = parameters;

}

}
