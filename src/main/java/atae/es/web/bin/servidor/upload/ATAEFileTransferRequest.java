/*
 * Parses a multipart/form-data servlet request body into form fields and uploaded files, working
 * line by line within the declared content length. The constructor checks the request's
 * Content-Type header and extracts the boundary, then parses one part at a time until the stream
 * ends. Field values are collected per name, and file parts are either streamed straight to the
 * output stream the name generator supplies or buffered in memory. Buffered files are written out
 * only after the whole body has been parsed. Every parsing failure is reported as the project's
 * coded exception.
 */
package atae.es.web.bin.servidor.upload;

import com.grupobbva.ii.sf.base.BbvaException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

 /**
  * <p>
  * <b>ATAEFileTransferRequest  </b> Clase para el upload de ficheros y parametros.<br> 
  * </p>
  * 
  * @see ByteArrayOutputStream,Calendar,Enumeration,Hashtable
  * @see Vector,PrintWriter,BufferedOutputStream,FileOutputStream
  * @see HttpServletRequest,IOException
  * @see ServletInputStream
  *        
  */ 

public class ATAEFileTransferRequest{

  /**
   * Body stream of the request; every read goes through readLine(byte[],int,int) so totalRead
   * stays in step with it.
   */
  private ServletInputStream in;
  private HttpServletRequest req;
  /**
   * Content length declared by the request, which is -1 when unknown; in that case the first read
   * already returns -1 and readRequest fails.
   */
  private int	totalExpected;
  /**
   * Bytes consumed so far, never allowed to pass totalExpected.
   */
  private int	totalRead;
  /**
   * Scratch buffer reused by readLine(); lines longer than it are joined across several reads.
   */
  private byte[]	buf = new byte[8 * 1024];
  protected ATAEFileNameGenerator	nameGenerator;
  /**
   * Maps each field name to a Vector of its values in arrival order; an entry may be null when the
   * submitted value equalled NO_FILE.
   */
  protected Hashtable		parameters;
  /**
   * Maps each file field name to its transfer detail; entries for a blank file input are empty
   * details.
   */
  protected Hashtable files;
  
  private final static String NO_FILE = "";
  /**
   * Full delimiter as it appears in the body, that is "--" followed by the token from the header;
   * null until readHeader sets it.
   */
  protected String		boundary;
  
  
  /**
   * Uses a new default name generator; the whole body is parsed and saved before construction
   * returns.
   */
  public ATAEFileTransferRequest(HttpServletRequest request) throws BbvaException {

    this(request, new ATAEFileNameGenerator());
    
    System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::fin constructor");
    
  }
  
  public ATAEFileTransferRequest(HttpServletRequest req, ATAEFileNameGenerator nameGenerator)
	  throws BbvaException {
      
      System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::inicio constructor 2");
	  	
	  // A null request is rejected before any field is touched, so no later step needs a null
	  // check on req.
	  if (req == null)
	      throw new BbvaException("0220");
      
      System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::Paso 1");
	  this.req = req;

	  
	  totalExpected = req.getContentLength();
	  
	  try {
	    
	    in = req.getInputStream();
	    } catch (IOException e) {
	          
	          System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::Error al acceder a los datos de la request.");
	          //Error al acceder a los datos de la request
	          throw new BbvaException("0221");
	    }
	  
	  // Must run before readRequest, because every part delimiter check compares against the
	  // boundary that this sets.
	  readHeader(); // will throw exception if content type is wrong
	  
	  System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::Paso 2");
	  this.nameGenerator = nameGenerator;
	  parameters = new Hashtable();
	  // The table is handed to the generator before any part is read, and it is filled in place as
	  // parts are parsed.
	  nameGenerator.setParameters(parameters);
	  files = new Hashtable();
	  readRequest();	// will throw exception if something major goes wrong
	  
	  System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::Paso 3");
	  // Runs only after every part has been read, so the parameters table already holds every form
	  // field when the buffered files are named and written.
	  saveMemoryFiles();
	  
      System.out.println("ATAEFileTransferRequest::ATAEFileTransferRequest::fin constructor 2");
	
  }
  
  /**
   * Sets boundary from a Content-Type value, or sets it to null when no "boundary=" appears. For
   * example, multipart/form-data; boundary="abc"; charset=x yields the text after the marker,
   * which is cut at ';', trimmed, and stripped of its quotes to give abc, so the boundary becomes
   * --abc.
   */
  private void extractBoundary(String line) {
   
     System.out.println("ATAEFileTransferRequest::extractBoundary::Paso 1");
      
     System.out.println("ATAEFileTransferRequest::extractBoundary::line:"+line);
	  
	   // lastIndexOf is used, so if the marker occurs twice the last occurrence wins; the 9 added
	   // below is the length of "boundary=".
	   int index = line.lastIndexOf("boundary=");
	   
       System.out.println("ATAEFileTransferRequest::extractBoundary::Paso 2");
       
	   if (index == -1) {
         
         System.out.println("ATAEFileTransferRequest::extractBoundary::Paso 3");
		 setBoundary(null);
       } else {
           
         System.out.println("ATAEFileTransferRequest::extractBoundary::Paso 4");
         String bound = line.substring(index + 9); 
         // El separador puede ir entre comillas y seguido de otros parametros
         if (bound.indexOf(';') != -1) bound = bound.substring(0, bound.indexOf(';'));
         bound = bound.trim();
         // Quotes are removed only when both ends carry one and the token is longer than one
         // character, so a lone quote is kept as is.
         if (bound.length() > 1 && bound.startsWith("\"") && bound.endsWith("\"")) bound = bound.substring(1, bound.length() - 1);

	     bound = "--" + bound;
	     setBoundary(bound);
         
         System.out.println("ATAEFileTransferRequest::extractBoundary::bound:"+bound);
         
       }  
        
        System.out.println("ATAEFileTransferRequest::extractBoundary::Paso 5");
 
	}
  
  /**
   * Reads the optional header line that follows the disposition line. "Content-Type: image/png"
   * returns image/png, cut after the first space and lowercased; an empty line returns null,
   * meaning no type was given and the blank separator has been consumed; any other line throws.
   */
  private String extractContentType(String line) throws BbvaException {
      
      System.out.println("ATAEFileTransferRequest::extractContentType::Paso 1");
      System.out.println("ATAEFileTransferRequest::extractContentType::line:"+line);
	  String contentType = null;
      
      String uLine = line.toLowerCase();
	  if (uLine.startsWith("content-type")) {
          System.out.println("ATAEFileTransferRequest::extractContentType::Paso 2");
      
	    int start = uLine.indexOf(" ");
			    
		if(start == -1) throw new BbvaException("0230");
		      
	    contentType = uLine.substring(start + 1);
           System.out.println("ATAEFileTransferRequest::extractContentType::Paso 3");
	  }else if (uLine.length()!=0){ 
		
		throw new BbvaException("0231");
	  }
         System.out.println("ATAEFileTransferRequest::extractContentType::Paso 4");
	  return contentType;

  }

  /**
   * Returns {disposition, name, filename} from a Content-Disposition line, where filename is null
   * when the part has no filename attribute. Searches run on a lowercased copy, but name and
   * filename are cut from the original line so their case is kept. For example, in
   * Content-Disposition: form-data; name="File1"; filename="C:\dir\a.txt" the first ';' is at 30,
   * so the text between 21 and 30 is form-data; the name is File1 and the filename is a.txt.
   */
  private String[] extractDispositionInfo(String line) throws BbvaException {
        
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 1");
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::line:"+line);
        String[] retval = new String[3];

        String origline = line;
        line = line.toLowerCase();
         
	    int start =	line.indexOf("content-disposition: ");
	    int end	= line.indexOf(";");
        
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 2");

        if(start==-1||end==-1) throw new BbvaException("0232");
        
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 3");
        // 21 is the length of "content-disposition: ", so the disposition is the text between that
        // label and the first ';'.
        String	disposition = line.substring(start + 21, end);
 		if(!disposition.equals("form-data")) throw new BbvaException("0233");
        
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 4");

	    // Each search starts after the previous match, so a "name=" inside an earlier attribute is
	    // not picked up; the value begins 6 characters past the match, the length of name=".
	    start =	line.indexOf("name=\"", end);
	    end	= line.indexOf("\"", start + 7);

        if(start==-1||end==-1) throw new BbvaException("0232");
        
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 5");

        String name	= origline.substring(start + 6, end);
        
        String	filename = null;
	    // filename=" is 10 characters long; an empty quoted filename gives an empty string, not
	    // null, which is how readNextPart tells a blank file input apart from a plain field.
	    start =	line.indexOf("filename=\"", end + 2);
	    end	= line.indexOf("\"", start + 10);


        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 6");
	    
        if (start != -1 && end != -1) {
              System.out.println("ATAEFileTransferRequest::extractDispositionInfo::Paso 7");
		      filename = origline.substring(start + 10, end);
		
		      // Keeps only the part after the last forward or back slash, so a full client path
		      // such as C:\dir\a.txt becomes a.txt.
		      int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		      if (slash> -1) {
		        filename = filename.substring(slash + 1);
		      }
        }

        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::disposition:"+disposition);
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::name:"+name);
        System.out.println("ATAEFileTransferRequest::extractDispositionInfo::filename:"+filename);
        retval[0] = disposition;
        retval[1] = name;
        retval[2] = filename;
              
        return retval;
 
	}

    protected String getBoundary() {
		return boundary;
	}

	/**
	 * Returns null for a name that was not a file field.
	 */
	public ATAETransferedFileDetail getFileDetails(String name) {
		
        System.out.println("ATAEFileTransferRequest::getFileDetails::Paso 1");
        System.out.println("ATAEFileTransferRequest::getFileDetails::name:"+name);
		
		ATAETransferedFileDetail data = (ATAETransferedFileDetail) files.get(name);

		System.out.println("ATAEFileTransferRequest::getFileDetails::Paso 2");

	 	return data;

	}
    
   /**
    * Keys are the form field names of the file inputs, not the uploaded file names.
    */
   public Enumeration getFileNames() {

		return files.keys();

	}

	/**
	 * Returns the live table, so changes made by a caller are seen by this object.
	 */
	public Hashtable getFiles(){
		return files;
	}


	/**
	 * When a field repeats, returns its last value; it also returns null for an unknown name, for
	 * an empty value, or for any failure such as a value that is not a String.
	 */
	public String getParameter(String name) {
		try {  
	   
		  Vector v = (Vector) parameters.get(name);

		  if (v == null || v.size() == 0) {

		    return null;
		  }

	
		  return (String) v.elementAt(v.size() - 1);
	  
       } catch (Exception e) {

		  return null;
       }
    }

    public Enumeration getParameterNames() {

		return parameters.keys();

	}
    
	/**
	 * Returns the live table of name to Vector of values.
	 */
	public  Hashtable getParameters() {

		return parameters;

	}

	/**
	 * Returns every value of a field in arrival order; elements may be null for empty submissions.
	 */
	public String[] getParameterValues(String name) {

		 try {
	   
		   Vector v = (Vector) parameters.get(name);

		   if (v == null || v.size() == 0) {

		     return null;
		   }

		   String[] retval = new String[v.size()];

		   v.copyInto(retval );

		   return retval;
	  
	    } catch (Exception e) {

		   return null;
	   }

	}

     /**
      * Copies one part's body up to the next boundary into os, closing os through the buffered
      * wrapper. Each line's trailing CRLF is held back and written only if another data line
      * follows, because the CRLF just before a boundary belongs to the delimiter. For example, ab
      * CRLF cd CRLF --B writes ab, then CRLF and cd, and drops the last CRLF, giving ab CRLF cd.
      */
     protected void readAndSaveFile(OutputStream os, String contentType)
	  throws BbvaException{
      
    
          System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 1");
          System.out.println("ATAEFileTransferRequest::readAndSaveFile::contentType:"+contentType);
          
          BufferedOutputStream bos = new BufferedOutputStream(os, 8 * 1024);

          System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 2");

	      boolean rnFound = false;

          // Reads use this 100 KB buffer, so a line longer than it arrives in pieces; a piece that
          // splits a CRLF pair is written unchanged.
          byte[] buffer = new byte[100 * 1024];
          int bytesRead = 0;
          
          System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 3");
     
        try{

	      while (	(bytesRead = readLine(buffer, 0, buffer.length)) != -1) {

            System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 3.1");
             
  		    // The two-byte check avoids building a String for most data lines; ISO-8859-1 maps
  		    // each byte to one char, so the prefix test matches the raw bytes.
  		    if (bytesRead > 2 && buffer[0] == '-' && buffer[1] == '-' && new String(buffer, 0, bytesRead, "ISO-8859-1").startsWith(boundary)) {
				    break;
		    }

            if (rnFound) {
		    bos.write('\r');
		    bos.write('\n');
		    rnFound = false;
            }

            if (bytesRead >= 2 && buffer[bytesRead - 2] == '\r' && buffer[bytesRead - 1] == '\n') {
		       bos.write(buffer, 0, bytesRead - 2);
		       rnFound = true;
            } else {
		       bos.write(buffer, 0, bytesRead);
            }     
         
          }// end while  
          
          bos.flush();
          bos.close();
	      // -1 here means the body ran out before a boundary line was seen; the stream has already
	      // been closed with what was read.
	      if (bytesRead == -1) {
	        
             System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 4");
             
              //Fin de datos sin encontrar el separador
              throw new BbvaException("0235");

          }
          
        }catch (UnsupportedEncodingException e) {
              
             System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 5");
             
             //No soportado el ISO-8859-1
             throw new BbvaException("0228");
         } catch (IOException e) {
              
             System.out.println("ATAEFileTransferRequest::readAndSaveFile::Paso 6");
 
             //Error de E/S al leer datos
             throw new BbvaException("0226");
         } finally {
             // Closing again covers the exception paths; a failure on the second close is ignored
             // so the earlier outcome stands.
             try {
                 bos.close();
             } catch (IOException e) {
                 //Si no se puede cerrar se mantiene el resultado anterior
             }
         }

	}

	/**
	 * Accepts any Content-Type that starts with multipart/form-data in any case, then requires a
	 * boundary in it.
	 */
	protected void readHeader() throws BbvaException {
  	
	//<FORM ENCTYPE="multipart/form-data" ...>
        
        System.out.println("ATAEFileTransferRequest::readHeader::Paso 1");
  	
	    String type = req.getHeader("Content-Type");
        
        System.out.println("ATAEFileTransferRequest::readHeader::type:"+type);
       
	    if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
          
          System.out.println("ATAEFileTransferRequest::readHeader::Paso 2");
          //Tipo incorrecto, tiene q ser multipart/form-data
	      throw new BbvaException("0222");
            }

        extractBoundary(type);

        System.out.println("ATAEFileTransferRequest::readHeader::Paso 3");
        if (getBoundary() == null) {
          
          System.out.println("ATAEFileTransferRequest::readHeader::Paso 4");
	      //Separador no encontrado
          throw new BbvaException("0223");
        }

 	}

	/**
	 * Returns the next line as text without its trailing two characters, or null at the end of the
	 * declared content. A line longer than buf is read in several pieces and joined, because the
	 * loop repeats whenever a read fills the whole buffer.
	 */
	protected String readLine() throws BbvaException {
  
        System.out.println("ATAEFileTransferRequest::readLine::Paso 1");
        StringBuffer sbuf = new StringBuffer();
        int result;

        do {
      
            System.out.println("ATAEFileTransferRequest::readLine::Paso 2");
	        result = readLine(buf, 0, buf.length);  // does +=
	         if (result != -1) {
	           
              System.out.println("ATAEFileTransferRequest::readLine::Paso 3");
               try {
	            
	                // ISO-8859-1 keeps a one-to-one mapping of bytes to chars, so boundary
	                // comparisons on the text match the bytes.
	                sbuf.append(new String(buf, 0, result, "ISO-8859-1"));
               } catch (UnsupportedEncodingException e) {
	           
                    System.out.println("ATAEFileTransferRequest::readLine::Paso 4"); 
	           	  //Error no soportado el ISO-8859-1
		          throw new BbvaException("0228");
               }
             }
	    } while (result == buf.length); // loop only if the buffer was filled
	
       if (sbuf.length() == 0) {
          System.out.println("ATAEFileTransferRequest::readLine::Paso 5");
	      return null;  // nothing read, must be at the end of stream
        }

       System.out.println("ATAEFileTransferRequest::readLine::Paso 6");
	   sbuf.setLength(sbuf.length() - 2);  // cut off the trailing \r\n
	
       return sbuf.toString();

	}

	/**
	 * Reads at most one line into buf, capped so it never reads past totalExpected. For example,
	 * with 100 bytes expected and 95 read, a request for 8192 bytes is cut to 5. Returns -1 once
	 * totalRead reaches totalExpected, whatever the stream still holds.
	 */
	protected int readLine(byte[] buf, int	offset, int	length)
	    throws BbvaException {

         System.out.println("ATAEFileTransferRequest::readLine2::Paso 1");
         
         if (totalRead >= totalExpected) {
              
	      return -1;	// nothing more to read
        }

        if (length > (totalExpected - totalRead)) {

	      length = totalExpected - totalRead;
        }

       
       
        int result;
	    try {

	        System.out.println("ATAEFileTransferRequest::readLine2::Paso 2");
        	    
            result = in.readLine(buf, offset, length);
            System.out.println("ATAEFileTransferRequest::readLine2::Paso 3");
          
        } catch (IOException ioe) {
        
             System.out.println("ATAEFileTransferRequest::readLine2::Paso 4"); 
             //Error leyendo datos de la request
             throw new BbvaException("0229");
         }

         // Only positive counts are added, so a -1 from the stream leaves totalRead unchanged.
         if (result > 0) {
	           totalRead += result;

         }
	
         return result;

	}
   

	/**
	 * Parses the part after a boundary line and returns true when parsing should stop, either at
	 * the end of data or at an empty line. The next line must be a disposition line. An optional
	 * Content-Type line must be followed by a blank line; without one, the type defaults to
	 * application/octet-stream. Field parts go to parameters and file parts go to files; every
	 * body read here also consumes the following boundary line.
	 */
	protected boolean readNextPart()  throws BbvaException {

    //Format for a parameter part of a request
    //------89145739938454
    //Content-Disposition: form-data; name="Test"
    //
    //value

    //Format for a file part of a request
    //------89145739938454
    //Content-Disposition: form-data; name="File1"; filename="a.txt"
    //Content-Type: application/octet-stream
    //
    //data

    //Format for a blank file part of a request
    //------89145739938454
    //Content-Disposition: form-data; name="File2"; filename=""
    //Content-Type: application/octet-stream
    //
         
         System.out.println("ATAEFileTransferRequest::readNextPart::Paso 1");

         String line = readLine();
	    
         System.out.println("ATAEFileTransferRequest::readNextPart::line:"+line);
         
         // Null means the previous part ended with the closing boundary and the content length has
         // been used up, which is the normal end.
         if (line == null) {

	      return true;
        }

        System.out.println("ATAEFileTransferRequest::readNextPart::Paso 2");

	    if (line.length() == 0) {

	      return true;
        }
        
        System.out.println("ATAEFileTransferRequest::readNextPart::Paso 3");

        String[] dispInfo = extractDispositionInfo(line);
	    String disposition = dispInfo[0];
	    String	name = dispInfo[1];
	    String filename = dispInfo[2];
        
        System.out.println("ATAEFileTransferRequest::readNextPart::disposition:"+disposition);
        System.out.println("ATAEFileTransferRequest::readNextPart::name:"+name);
        System.out.println("ATAEFileTransferRequest::readNextPart::filename:"+filename);

        String contentType = null;


        line = readLine();
        
        System.out.println("ATAEFileTransferRequest::readNextPart::line2:"+line);

	    if (line == null) {

	      return true;
        }

       
        contentType = extractContentType(line);
        System.out.println("ATAEFileTransferRequest::readNextPart::contentType:"+contentType);
        
        if (contentType != null) {

          	line = readLine();
      		System.out.println("ATAEFileTransferRequest::readNextPart::line3:"+line);
		    // After a Content-Type line only an empty line may come, which marks the start of the
		    // body.
		    if (line == null || line.length() > 0) {
		        
		        System.out.println("ATAEFileTransferRequest::readNextPart::Paso4");
		    	//el content type del file al procesar el extractContentType se lo e quitado a line y por eso tengo que meser el readLine
            	throw new BbvaException("0234");
            }
        } else {

		   contentType = "application/octet-stream";
           System.out.println("ATAEFileTransferRequest::readNextPart::contentType2:"+contentType);

        }
 
		// No filename attribute means a plain form field; its value is read up to the next
		// boundary.
		if (filename == null) {

          String value = readParameter();
          System.out.println("ATAEFileTransferRequest::readNextPart::value:"+value);
   
	       
	      // Null comes back only when no line at all was read before a boundary or the end, so a
	      // field with no value line fails here.
	      if (value == null) {
              //Fin de datos sin encontrar el separador
              throw new BbvaException("0235");
          }
    		if (value.equals(NO_FILE)) {

		      value = null;
            }


	     // A repeated field name appends to the same Vector, which keeps every value in order.
	     Vector existingValues = (Vector) parameters.get(name);

          if (existingValues == null) {

		     existingValues = new Vector();
		     parameters.put(name, existingValues);
             System.out.println("ATAEFileTransferRequest::readNextPart::Paso5");
           }

		   existingValues.addElement(value);

		} else {

			   FileOutputStream fileStream = null;
			   
               System.out.println("ATAEFileTransferRequest::readNextPart::Paso6");

               // A blank file input still has an empty body up to the boundary, and readParameter
               // skips it so that the next part starts in the right place.
               if (filename.equals(NO_FILE)) {
        
                   System.out.println("ATAEFileTransferRequest::readNextPart::Paso7");
                   
                   readParameter();  
                   
                   System.out.println("ATAEFileTransferRequest::readNextPart::Paso8");
               
                   files.put(name, new ATAETransferedFileDetail());
                    
                    System.out.println("ATAEFileTransferRequest::readNextPart::Paso9");              

                }else{

                   System.out.println("ATAEFileTransferRequest::readNextPart::Paso10");
                   String targetName = null;
                   String path=null;
                   
                   try{   

                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso11");

				        // On success the body is written straight to this stream; the code 0243
				        // below leaves fileStream null, and any other code aborts the parse.
				        fileStream = nameGenerator.getFileStream(filename); 

                       System.out.println("ATAEFileTransferRequest::readNextPart::Paso12");

			        }catch(BbvaException bbvae){ //we catch the exception for all files
                
                      //El objeto Writer como entrada apunta a un array de bytes en memoria
                      //Entonces lo puedo obtener como string

                     System.out.println("ATAEFileTransferRequest::readNextPart::Paso13");
                     // The stack trace is printed into a byte array so that it can be logged as
                     // one string.
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     PrintWriter pw = new PrintWriter(baos);

                     bbvae.printStackTrace(pw);
                     pw.close();
                     String ExecStack = new String (baos.toByteArray());

                     System.out.println("ATAEFileTransferRequest::readNextPart::ExecStack:"+ExecStack);


                     if(bbvae.codigo.equals("0243")){
                        
                      System.out.println("ATAEFileTransferRequest::readNextPart::Paso13.1");
                   	  //filegenerator - El fichero está vacio, no es necesario generar nombre.
                    
                     }else{
                        throw bbvae;
                    }
                   }
                    

                   // Without a stream the content is kept in memory on the detail, with null
                   // target name and path, and saveMemoryFiles writes it later.
                   if (fileStream == null) {
                        

                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso14");
					    ByteArrayOutputStream baos = new ByteArrayOutputStream();
					    // The detail is registered before the body is read, so the entry exists in
					    // files even if reading then throws.
					    ATAETransferedFileDetail transFile = new ATAETransferedFileDetail(filename,targetName,contentType,"upload",path);
					    files.put(name, transFile); 
                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso15");
						readAndSaveFile(baos,contentType);
						transFile.setData(baos);
                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso16");

					}else{
                        
                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso17");
                        // Target name and path are taken after the stream was obtained and are
                        // recorded together with the source name.
                        targetName = nameGenerator.getFileNameTarget(filename);
                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso18");
                        path = nameGenerator.getDirTarget();
					    
                        ATAETransferedFileDetail transFile = new ATAETransferedFileDetail(filename,targetName,contentType,"upload",path);
						System.out.println("ATAEFileTransferRequest::readNextPart::Paso19");
                        files.put(name, transFile);
                        readAndSaveFile(fileStream,contentType);
                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso20");
                   	
                        // Only directly written files get a timestamp and result here; buffered
                        // ones get them in saveMemoryFiles.
                        transFile.setTimeStamp(Calendar.getInstance().getTime());
					    transFile.setTransferResult(new Boolean(true));
                        System.out.println("ATAEFileTransferRequest::readNextPart::Paso21");
					
				    }

          }
		}
                

	    // If we're here, then another part follows

		return false;

	}


      /**
       * Collects lines until a boundary line or the end, joined with CRLF, and drops the final
       * CRLF. A single empty value line gives an empty string, while no line at all gives null.
       * The boundary line itself is consumed, so the next read starts with the following part's
       * header.
       */
      protected  String readParameter() throws BbvaException {
	  
		  //	 ------89145739938454
		  //	 Content-Disposition: form-data; name="Test"
		  //	 <blank line>
		  //	 value<-borde->
        
          System.out.println("ATAEFileTransferRequest::readParameter::Paso1");
          StringBuffer sbuf = new StringBuffer();
          String line;

		  // startsWith also matches the closing delimiter, the boundary followed by "--".
		  while ((line = readLine()) != null && !line.startsWith(boundary)) {
			sbuf.append(line + "\r\n");  // add the \r\n in case there are many lines
		  }

		  if (sbuf.length() == 0) {

              System.out.println("ATAEFileTransferRequest::readParameter::Paso2"); 
	          return null;  // nothing read, must be at the end of stream
        }

        System.out.println("ATAEFileTransferRequest::readParameter::Paso3");
	    sbuf.setLength(sbuf.length() - 2);  // cut off the last line's \r\n
	
        return sbuf.toString();

      }

	/**
	 * Requires the first line to start with the boundary, then calls readNextPart until it reports
	 * the end.
	 */
	protected void readRequest() throws BbvaException {
		
        //First boundary
      
        //------89145739938454-------------
        //Content-Disposition: form-data; name="Test"
        //                                   <blank line>
        //value<-boundary>
      
        //Last boundary
        //------89145739938454--<CRLF>

        System.out.println("ATAEFileTransferRequest::readRequest::Paso1");
	    String line = readLine();
        
        System.out.println("ATAEFileTransferRequest::readRequest::line:"+line);
        
	    if (line == null) {
          
           System.out.println("ATAEFileTransferRequest::readRequest::Paso2"); 
	       //No he leido nada del primer separador
          throw new BbvaException("0224");
        }

        // Make sure the first line is just the boundary
	
        if (!line.startsWith(getBoundary())) {
          
          System.out.println("ATAEFileTransferRequest::readRequest::Paso3"); 
	      //el primer separador esta incorrecto
          throw new BbvaException("0225");
        }

	
	    // For each part of the request...
	    boolean done = false;
	    while (!done) {
          
		    done = readNextPart();  // does all the work
                  
         }
      
         System.out.println("ATAEFileTransferRequest::readRequest::Paso4");         

	}
    
    /**
     * Writes every file whose content was kept in memory, asking the name generator again for a
     * stream based on the source file name. On success it records target name, path, timestamp and
     * result, then clears the data. A null stream or a write error throws, and files not yet
     * reached stay unwritten.
     */
    protected void saveMemoryFiles() throws BbvaException {
        
         System.out.println("ATAEFileTransferRequest::saveMemoryFiles::Paso1");
   		Enumeration enu = getFileNames();
        String name;
  		while(enu.hasMoreElements()){
          name = (String)enu.nextElement();
                      
          System.out.println("ATAEFileTransferRequest::saveMemoryFiles::name:"+name);
  		  ATAETransferedFileDetail transFile = getFileDetails(name);
          ByteArrayOutputStream baos = transFile.getData();
          
          // Details without data were either written directly during parsing or came from blank
          // file inputs, so they are skipped.
          if(baos!=null){
              
              String sourceName = transFile.getFileNameSource();

              System.out.println("ATAEFileTransferRequest::saveMemoryFiles::sourceName:"+sourceName);
              FileOutputStream fos = nameGenerator.getFileStream(sourceName);//way to get the final stream
              
              if(fos!=null){
                    
		    	BufferedOutputStream bos = new BufferedOutputStream(fos, 8 * 1024);
				String filetargetName = nameGenerator.getFileNameTarget(sourceName);
                String path = nameGenerator.getDirTarget();
    
                System.out.println("ATAEFileTransferRequest::saveMemoryFiles::filetargetName:"+filetargetName);
                System.out.println("ATAEFileTransferRequest::saveMemoryFiles::path:"+path);  
                transFile.setFileNameTarget(filetargetName);
                transFile.setPath(path);

		    	try{
					// Closing the buffered wrapper also closes fos, so the extra close is needed
					// only on the error path.
					bos.write(baos.toByteArray(), 0, baos.size());
                    bos.flush();
			        bos.close();        
                    baos.close();
                }catch (IOException e) {
                    //Error de E/S al escribir datos
                    System.out.println("ATAEFileTransferRequest::saveMemoryFiles::Paso2"); 
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        //Si no se puede cerrar se mantiene el error 0226
                    }
                    throw new BbvaException("0226");
                }

                transFile.setTimeStamp(Calendar.getInstance().getTime());
                transFile.setTransferResult(new Boolean(true));
                transFile.setData(null); 

              }else{
                  //no se ha obtenido el stream de destino
                  System.out.println("ATAEFileTransferRequest::saveMemoryFiles::Paso3"); 
                  throw new BbvaException("0227");

              } 

          }
       }
  

    }
	

   /**
    * Expects the full delimiter including the leading "--"; null means no boundary, and readHeader
    * rejects that.
    */
   protected void setBoundary(String boundary) {
	this.boundary = boundary;
	}

}
