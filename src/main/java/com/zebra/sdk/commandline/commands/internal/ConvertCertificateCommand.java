/*
 * Reads a certificate file (client certificate, CA chain and private key) and delivers its parts
 * to a printer, to a local file, or to both. run checks that the input exists and parses it once
 * with CertificateParser, using the optional alias and password. It then hands the same
 * ZebraCertificateInfo to sendCertificatesToPrinter when -p is given and to
 * writeCertificatesToFile when -f is given, in that order. Both paths store each non-null part
 * under a fixed printer file name and, when a password was given, set wlan.private_key_password.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.certificate.CertificateParser;
import com.zebra.sdk.certificate.ZebraCertificateInfo;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.operations.internal.FileStorer;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;
import com.zebra.sdk.util.internal.PrinterFileMetadata;
import com.zebra.sdk.util.internal.Range;

import java.io.ByteArrayInputStream;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for the Zebra Certificate command line program.
 * This command is used to parse a certificate and send certificate(s) directly to a printer.
 */
public class ConvertCertificateCommand extends Command
{
    /**
     * Each option carries a short name, a long name, help text and a named argument; these names
     * also appear in the help and example text built at the end of the class.
     */
    private static final Option INPUT_FILE_OPTION = new Option("c", "certificate","Certificate file to send to printer").addArg("filePath", true);
    private static final Option PRINTER_OPTION = new Option("p", "printer", "Printer to send the certificate(s)").addArg("printerName", true);
    private static final Option OUTPUT_FILE_OPTION = new Option("f", "file", "Output file to write the converted certificate(s)").addArg("outputFile", true);
    private static final Option PASSWORD_OPTION = new Option("k", "password", "Password for certificate file (if applicable)").addArg("password", true);
    private static final Option ALIAS_OPTION = new Option("a", "alias", "Certificate alias to select (if applicable)").addArg("alias", false);
    /**
     * Holds the -a value so run can pass it to the parser; it stays null when -a is absent.
     */
    private String alias;

    /**
     * Instantiates a new convert certificate command.
     */
    public ConvertCertificateCommand()
    {
    	// Only options registered here are known to this command.
    	options.add(INPUT_FILE_OPTION);
        options.add(PRINTER_OPTION);
        options.add(OUTPUT_FILE_OPTION);
        options.add(PASSWORD_OPTION);
        options.add(ALIAS_OPTION);
        
        // Connection options shared with other commands through ZebraCommandConstants, so -p can
        // name a driver or a TCP/TLS address as well as an IP.
        options.add(ZebraCommandConstants.DRIVER_OPTION);
        options.add(ZebraCommandConstants.TCP_OPTION);
        options.add(ZebraCommandConstants.TLS_OPTION);
        
        // The shared TCP/USB option group is registered so its rules apply to this command's
        // arguments.
        groups.add(ZebraCommandConstants.TCP_USB_GROUP);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getCommandName()
     */
    @Override
    public String getCommandName()
    {
        // This name is used in the usage line and in every example built by getExamples.
        return "certificate";
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getDescription()
     */
    @Override
    public String getDescription()
    {
        return "Sends a certificate file directly to a Zebra printer.  ";
    }
    
    /**
     * Gets the connection string for the target printer.
     * 
     * @param parsedArguments
     *            The arguments.
     * @return The target printer.
     * @throws Exception
     *             If the -p value cannot be resolved to a connection string.
     */
    private String getConnectionString(ParsedArguments parsedArguments) throws Exception
    {
        // Only called by run after it has checked that -p is present; the -p value and the full
        // argument set go to the inherited resolver, whose failure propagates out of run.
        return getConnectionFromArgs(parsedArguments, parsedArguments.getOptionArgument(PRINTER_OPTION));
    }
    
    /**
     * Prompts the user for a password.
     * 
     * @param promptMsg
     *            The prompt shown to the user.
     * @param parsedArguments
     *            The arguments.
     * @return The entered password.
     * @throws IOException
     *             If a console is not available to the JVM.
     */
    protected String promptForPassword(String promptMsg, ParsedArguments parsedArguments) throws IOException
    {
    	// A -k value takes priority, so scripts can avoid the interactive prompt; the console is
    	// only consulted when -k is absent.
    	char[] pass;
    	if (parsedArguments.containsOption(PASSWORD_OPTION)) {
    		String password = parsedArguments.getOptionArgument(PASSWORD_OPTION);
    		pass = password.toCharArray();
    	} else {
	        // System.console() is null when the JVM has no interactive console, for example when
	        // input or output is redirected.
	        Console console = System.console();
	        
	        // if a console isn't available to us, will throw an exception
	        if (console == null)
	        {
	        	// The message is printed as well as thrown, so the user sees why the prompt failed
	        	// even if the caller only reports the exception type.
	        	System.out.println("Couldn't prompt the user for password.  No console is associated with the JVM.");
	            throw new IOException("Couldn't prompt the user for password.  No console is associated with the JVM.");
	        }
	        
	        // read the password from the console
	        pass = console.readPassword(promptMsg);
    	}

        // Console.readPassword reads without echoing the typed characters; the char array is then
        // turned into a String for the caller.
        return new String(pass);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#run(com.zebra.sdk.commandline.internal.ParsedArguments)
     */
    @Override
    public void run(ParsedArguments parsedArguments) throws Exception
    {
        // The absolute path is used for opening and for the verbose message, but the error below
        // quotes the path as the user typed it.
        File inputFile = new File(parsedArguments.getOptionArgument(INPUT_FILE_OPTION)).getAbsoluteFile();
        // Checked before parsing so a missing file gives a clear message instead of a stream-open
        // failure.
        if(!inputFile.exists())
        {
            throw new IllegalArgumentException("The provided certificate file (" + parsedArguments.getOptionArgument(INPUT_FILE_OPTION) + ") cannot be found.");
        }
        // Without -a the field keeps its current value.
        if (parsedArguments.containsOption(ALIAS_OPTION)) {
        	this.alias = parsedArguments.getOptionArgument(ALIAS_OPTION);
        }
        
        // The same password is used three times: to parse the file, to write the key password line
        // into the output file, and to set it on the printer.
        String certificatePassword = parsedArguments.getOptionArgument(PASSWORD_OPTION);
        // Uses %n so the line ending matches the host platform.
        verboseFormatPrint("Accessing certificate file %s%n", inputFile.getAbsolutePath());
        
        // Declared outside the try so the parsed result outlives the input stream.
        ZebraCertificateInfo parsedCertificates;
        // The try-with-resources closes the input stream as soon as parsing ends, before any
        // network or output file work starts.
        try (FileInputStream certificateStream = new FileInputStream(inputFile.getAbsoluteFile())) {
            // A null alias is passed through unchanged when -a was not given.
            parsedCertificates = CertificateParser.parseCertificate(certificateStream, alias, certificatePassword);
        }
        
        // send to printer
        if (parsedArguments.containsOption(PRINTER_OPTION))
        {
        	// The connection is built from the resolved string before the try, so a resolution or
        	// build failure skips the finally.
        	Connection connection = ConnectionBuilder.build(getConnectionString(parsedArguments));
        	
            // Printer delivery runs before the file write; if it throws, run exits and no output
            // file is written.
            try
            {
            	// Opening inside the try means the finally still runs close when open itself
            	// fails.
            	connection.open();
                sendCertificatesToPrinter(connection, parsedCertificates, certificatePassword);
            }
            finally
            {
            	if (connection != null) {
            		connection.close();
            	}
            }
        }
        
        // send to output file
        if (parsedArguments.containsOption(OUTPUT_FILE_OPTION))
        {
        	// The -f path is used as given, relative to the working directory.
        	String outputFilePath = parsedArguments.getOptionArgument(OUTPUT_FILE_OPTION);
        	writeCertificatesToFile(parsedCertificates, certificatePassword, outputFilePath);
        }
    }
    
    /**
     * Writes the parsed certificate file to an output file on the host computer.
     * 
     * @param parsedCertificates	The parsed certificates.
     * @param certificatePassword	The password.
     * @param outputFilePath		The output file that will store the certificates.
     * @throws IOException			If there is a problem with the I/O operations
     */
    private void writeCertificatesToFile(ZebraCertificateInfo parsedCertificates, String certificatePassword, String outputFilePath) throws IOException {
        // make sure we're not going to override an existing file
        File file = new File(outputFilePath);
        // Refuses to overwrite, so an existing file is never truncated by the FileOutputStream
        // opened next.
        if(file.exists())
        {
            throw new IllegalArgumentException("The output file (" + outputFilePath + ") already exists.");
        }
        
        // create a file stream
        OutputStream fileOutputStream = new FileOutputStream(file);
        try
        {
        	// Each part is written as a CISDF-wrapped printer file, in the order client
        	// certificate, CA chain, private key, with a CRLF after each.
        	verbosePrint("Wrapping the individual components into Zebra-printer friendly file formats.");
            String certificate = parsedCertificates.clientCertificate;
            // The CA chain comes from a method while the other two parts are read from fields.
            String chain = parsedCertificates.getCaChain();
            String encodedKey = parsedCertificates.privateKey;
            
            // make sure we could parse at least one of the certificates
            if (certificate == null && encodedKey == null && chain == null)
            {
                // This exception is caught by the catch below and rethrown wrapped in an
                // IllegalArgumentException.
                throw new ZebraIllegalArgumentException("No certificate files found.");
            }
            
            // write the client cert to the output stream
            if (certificate != null)
            {
            	verbosePrint("Extracting client certificate to file");
                // The descriptor and its metadata each get their own ByteArrayInputStream over the
                // same bytes, since each reads its stream separately; the header text is written
                // first, then the raw content.
                fileOutputStream.write(FileWrapper.createCisdfHeader(new PrinterFileDescriptor(new ByteArrayInputStream(certificate.getBytes()), "E:CERTCLN.NRD", new PrinterFileMetadata(new ByteArrayInputStream(certificate.getBytes())))).getBytes());
                fileOutputStream.write(certificate.getBytes());
                // The CRLF separates this entry from the header of the next one.
                fileOutputStream.write("\r\n".getBytes());
            }
            
            // write the ca chain to the output stream
            if (chain != null)
            {
            	verbosePrint("Extracting certificate authority chain to file");
                // Stored under E:CACERTSV.NRD, the same name used on the printer path.
                fileOutputStream.write(FileWrapper.createCisdfHeader(new PrinterFileDescriptor(new ByteArrayInputStream(chain.getBytes()), "E:CACERTSV.NRD", new PrinterFileMetadata(new ByteArrayInputStream(chain.getBytes())))).getBytes());
                fileOutputStream.write(chain.getBytes());
                fileOutputStream.write("\r\n".getBytes());
            }
            
            // write the encoded key to the output stream
            if (encodedKey != null)
            {
            	verbosePrint("Extracting private key to file");
                // Stored under E:PRIVKEY.NRD, matching the name sendCertificatesToPrinter uses.
                fileOutputStream.write(FileWrapper.createCisdfHeader(new PrinterFileDescriptor(new ByteArrayInputStream(encodedKey.getBytes()), "E:PRIVKEY.NRD", new PrinterFileMetadata(new ByteArrayInputStream(encodedKey.getBytes())))).getBytes());
                fileOutputStream.write(encodedKey.getBytes());
                fileOutputStream.write("\r\n".getBytes());
                
                // write the password to the output stream
                if (certificatePassword != null)
                {
                    StringBuilder builder = new StringBuilder();
                    // The password line follows the key only when both exist; for example, with -k
                    // mypassword the line is: ! U1 setvar "wlan.private_key_password" "mypassword"
                    // followed by CRLF.
                    builder.append("! U1 setvar \"wlan.private_key_password\" \"").append(certificatePassword).append("\"").append("\r\n");
                    fileOutputStream.write(builder.toString().getBytes());
                    
                    // Printed on every run that writes the password line, whether or not verbose
                    // output is on.
                    System.out.println("WARNING: The output file ("+file.getAbsolutePath()+") will contain the plaintext password for the encrypted private key.");
                }
            }
        }
        catch(Exception e)
        {
            // Every failure in the try, including write errors and the no-parts check, becomes one
            // IllegalArgumentException; the cause's message is added only when the caught
            // exception has a cause.
            Throwable cause = e.getCause();
            throw new IllegalArgumentException(
                    "Failed to extract contents from the certificate file.  Make sure the provided certificate file, alias, and password are valid." +
                            (cause!=null ? "  Cause: " + cause.getLocalizedMessage() : ""), e);
        }
        finally
        {
            // The stream is closed on both success and failure.
            fileOutputStream.close();
        }
    }

    /**
     * Send the parsed certificate information to the target printer.
     * 
     * @param connection	Connection
     * @param parsedCertificates The parsed certificates
     * @param certificatePassword	The password
     * 
     * @throws IOException
     * @throws ConnectionException
     * @throws SettingsException
     */
    private void sendCertificatesToPrinter(Connection connection, ZebraCertificateInfo parsedCertificates, String certificatePassword) throws IOException, ConnectionException, SettingsException
    {
        // The Link-OS printer supplies the control language and Link-OS information that the
        // FileStorer needs.
        ZebraPrinterLinkOs printer = ZebraPrinterFactory.getLinkOsPrinter(connection);
        
        List<PrinterFileDescriptor> fileList = new ArrayList<PrinterFileDescriptor>();
        // The storer is given the still-empty list; the list is filled below and only then is
        // execute called.
        FileStorer storer = new FileStorer(fileList, connection, printer.getPrinterControlLanguage(), printer.getLinkOsInformation());
        try
        {
        	// Parts go to the printer in the order client certificate, private key, CA chain. This
        	// is a different order from the file path.
        	verbosePrint("Wrapping the individual components into Zebra-printer friendly file formats.");
            String certificate = parsedCertificates.clientCertificate;
            String chain = parsedCertificates.getCaChain();
            String encodedKey = parsedCertificates.privateKey;
            
            // make sure we could parse at least one of the certificates
            if (certificate == null && encodedKey == null && chain == null)
            {
                // Thrown before anything is sent, and wrapped by the catch below like any other
                // extraction failure.
                throw new ZebraIllegalArgumentException("No certificate files found.");
            }
            
            // add the client certificate to the file list
            if (certificate != null)
            {
            	verbosePrint("Extracting client certificate");
                // The printer file name matches the one used in writeCertificatesToFile, so both
                // outputs store the same names.
                fileList.add(new PrinterFileDescriptor(new ByteArrayInputStream(certificate.getBytes()), "E:CERTCLN.NRD", new PrinterFileMetadata(new ByteArrayInputStream(certificate.getBytes()))));
            }
            
            // add the encoded key to the file list
            if (encodedKey != null)
            {
            	verbosePrint("Extracting private key");
                // Stored as E:PRIVKEY.NRD; the password set at the end of this method is set
                // separately from this file.
                fileList.add(new PrinterFileDescriptor(new ByteArrayInputStream(encodedKey.getBytes()), "E:PRIVKEY.NRD", new PrinterFileMetadata(new ByteArrayInputStream(encodedKey.getBytes()))));
            }
            
            // add the ca chain certificate to the file list
            if (chain != null)
            {
            	verbosePrint("Extracting certificate authority chain");
                // As on the file path, separate streams are built for the descriptor and the
                // metadata.
                fileList.add(new PrinterFileDescriptor(new ByteArrayInputStream(chain.getBytes()), "E:CACERTSV.NRD", new PrinterFileMetadata(new ByteArrayInputStream(chain.getBytes()))));
            }
        }
        catch(Exception e)
        {
            // Only failures from building the file list are wrapped here; failures from execute
            // and SGD.SET below propagate with their own types.
            Throwable cause = e.getCause();
            throw new IllegalArgumentException(
                    "Failed to extract contents from the certificate file.  Make sure the provided certificate file, alias, and password are valid." +
                            (cause!=null ? "  Cause: " + cause.getLocalizedMessage() : ""), e);
        }
        
        // perform the storage operation to actually put them on the drive
        verbosePrint("Sending certificate files to printer");
        // Stores every queued file over the already open connection; the caller closes the
        // connection afterwards.
        storer.execute();
        
        // send password
        if (certificatePassword != null)
        {
        	verbosePrint("Setting private key password on printer");
            // Runs only after the files are stored and only when a password was given; for
            // example, with -k mypassword, wlan.private_key_password is set to mypassword.
            SGD.SET("wlan.private_key_password", certificatePassword, connection);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getExpectedArgRange()
     */
    @Override
    protected Range getExpectedArgRange()
    {
        // No positional arguments are accepted; the certificate path comes only through -c.
        return ZebraCommandConstants.ZERO_ARG_RANGE;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getHelpMessage()
     */
    @Override
    public String getHelpMessage()
    {
        // Shows -c as the one expected option, with all others listed as optional.
        String usage = String.format("usage: %s %s -%s <filePath> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName());
        return getDefaultHelpWithCustomUsage(usage);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zebra.sdk.commandline.commands.internal.Command#getExamples()
     */
    @Override
    public String getExamples()
    {
    	// Each example is a description line followed by a tab-indented command line built from
    	// the live option names, so renamed options stay in sync.
    	StringBuilder builder = new StringBuilder();
    	
    	builder.append("Send p12 file to printer at IP address 1.2.3.4 with password \"mypassword\"\n");
    	builder.append(String.format("\t%s %s -%s /path/to/example.p12 -%s %s -%s mypassword%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), PRINTER_OPTION.getName(), "1.2.3.4", PASSWORD_OPTION.getName()));
    	
    	builder.append("Send pfx file to a printer via ZDesigner Driver with password \"mypassword\"\n");
    	// The driver example passes DRIVER_OPTION's long name with a double dash, while -c, -p and
    	// -k use short names.
    	builder.append(String.format("\t%s %s -%s /path/to/example.pfx -%s \"ZDesigner QLn420\" --%s -%s mypassword%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), PRINTER_OPTION.getName(), ZebraCommandConstants.DRIVER_OPTION.getLongName(), PASSWORD_OPTION.getName()));
    	
    	builder.append("Convert a .p7b file to a printer downloadable file (/path/to/outputfile.zpl)\n");
    	builder.append(String.format("\t%s %s -%s /path/to/example.p7b -%s %s%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), OUTPUT_FILE_OPTION.getName(), "/path/to/outputfile.zpl"));
    	
    	builder.append("Send a .cer file to a printer at IP address 1.2.3.4, and save the output to /path/to/outputfile.zpl\n");
    	// Shows both -p and --file together; run then sends to the printer first and writes the
    	// file afterwards.
    	builder.append(String.format("\t%s %s -%s /path/to/example.cer -%s %s --%s %s%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), PRINTER_OPTION.getName(), "1.2.3.4", OUTPUT_FILE_OPTION.getLongName(), "/path/to/outputfile.zpl"));
    	
    	builder.append("Send a .cer file to a printer at IP address 1.2.3.4 using TLS via port 9143, and save the output to /path/to/outputfile.zpl\n");
    	// The port is appended to the -p value after a colon.
    	builder.append(String.format("\t%s %s -%s /path/to/example.cer -%s %s:9143 --%s %s%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), PRINTER_OPTION.getName(), "1.2.3.4", OUTPUT_FILE_OPTION.getLongName(), "/path/to/outputfile.zpl"));
    	
    	builder.append("Convert a .key file to a printer downloadable file (/path/to/privateKey.zpl)\n");
    	builder.append(String.format("\t%s %s -%s /path/to/example.key -%s %s%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), OUTPUT_FILE_OPTION.getName(), "/path/to/privateKey.zpl"));

    	builder.append("Send pfx file to a printer via Driverless USB with password \"mypassword\"\n");
    	// The Java escapes print the USB path with a leading double backslash followed by a
    	// question mark and a backslash; the trailing dots are literal placeholder text.
    	builder.append(String.format("\t%s %s -%s /path/to/example.pfx -%s \"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_00f2#imz220#...\" -%s mypassword%n", "java -jar ZSDK_API.jar", getCommandName(), INPUT_FILE_OPTION.getName(), PRINTER_OPTION.getName(), PASSWORD_OPTION.getName()));

        // Returns all seven examples as one string, each command line ending with the platform
        // line separator.
        return builder.toString();
    }
}
