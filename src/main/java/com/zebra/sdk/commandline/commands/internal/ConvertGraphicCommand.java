/*
 * Implements the "graphic" command. It checks that width and height are given together, picks the
 * remote name and one output stream from the options, then reads the image file and passes image,
 * sizes and stream to PrinterUtil.convertGraphic. Output goes to a printer connection when
 * --printer is present, otherwise to a local file for --save, otherwise to standard output. A
 * printer stream is opened inside the try and closed in the finally block, a file stream is closed
 * there as well, and System.out is left open.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.printer.internal.PrinterConnectionOutputStream;
import com.zebra.sdk.util.internal.Range;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * ConvertGraphicCommand converts a graphic for storage on a printer and sends it to the
 * specified printer, or writes the converted data to a local file or to the commandline.
 */
public class ConvertGraphicCommand extends Command {

	/**
	 * Options built with addArg take a value; run parses height and width with Integer.parseInt,
	 * so a non-numeric value throws NumberFormatException.
	 */
	private static final Option HEIGHT_OPTION = new Option("y", "height", "Image height in pixels").addArg("height", true);
	private static final Option WIDTH_OPTION = new Option("x", "width", "Image width in pixels").addArg("width", true);
	private static final Option REMOTE_NAME_OPTION = new Option("n", "name", "Name to save on the printer, if not given, will default to E:IMG.GRF").addArg("fileName", true);
	private static final Option SAVE_OPTION = new Option("s", "save", "Save to a local file").addArg("filePath", true);
	private static final Option PRINTER_OPTION = new Option("p", "printer", "Printer to send the graphic to.").addArg("destination", true);

	/**
	 * Index of the image path among the positional arguments, the single one that ONE_ARG_RANGE
	 * expects.
	 */
	private static final int GRAPHIC_FILE_INDEX = 0;

	/**
	 * Used by getRemoteFilePath when --name is absent; the help text for REMOTE_NAME_OPTION
	 * repeats this value.
	 */
	private static final String DEFAULT_REMOTE_FILE = "E:IMG.GRF";

	public ConvertGraphicCommand() {
		this.options.add(HEIGHT_OPTION);	
		this.options.add(WIDTH_OPTION);	
		this.options.add(REMOTE_NAME_OPTION);
		this.options.add(SAVE_OPTION);
		this.options.add(PRINTER_OPTION);
		this.options.add(ZebraCommandConstants.TCP_OPTION);
		this.options.add(ZebraCommandConstants.TLS_OPTION);
		this.options.add(ZebraCommandConstants.DRIVER_OPTION);

		// Save and printer are registered as their own option group, and the TCP/USB group is
		// shared with the other commands.
		this.groups.add(new OptionGroup().createGroup(SAVE_OPTION, PRINTER_OPTION));	
		this.groups.add(ZebraCommandConstants.TCP_USB_GROUP);
	}
	
	@Override
	public String getCommandName() {
		return "graphic";
	}

	@Override
	public String getDescription() {
		return "Converts a graphic for storage on a printer";
	}
	
	@Override
	public void run(ParsedArguments args) throws Exception {
		// XOR is true only when exactly one dimension is present, e.g. --height 80 with no
		// --width; giving both or neither passes.
		if (args.containsOption(HEIGHT_OPTION) ^ args.containsOption(WIDTH_OPTION)) {
			throw new IllegalArgumentException("Must specify both width and height or neither.");
		}

		// Both values are resolved before the try, so a --save file that cannot be opened throws
		// here with nothing yet to close.
		String remoteFilePath = getRemoteFilePath(args);

		OutputStream outputStream = getOutputStream(args);

		try {
			// The connection is opened inside the try so that the finally block closes it even if
			// a later step fails.
			if (outputStream instanceof PrinterConnectionOutputStream) {
				((PrinterConnectionOutputStream) outputStream).openPrinterConnection();
			}

			String graphicFile = args.getArg(GRAPHIC_FILE_INDEX);
			File f = new File(graphicFile);
			// This check runs after the printer connection is opened, so a missing file still
			// reaches the finally block and closes the connection.
			if (!f.exists()) {
				throw new IllegalArgumentException("Image file " + graphicFile + " not found ");
			}

			verboseFormatPrint("Reading image file %s%n", graphicFile);
			ZebraImageI image = ZebraImageFactory.getImage(graphicFile);
			
			// An absent option becomes 0; because of the XOR check above, both values are 0 or
			// both come from the command line.
			int newHeight = args.containsOption(HEIGHT_OPTION) ? Integer.parseInt(args.getOptionArgument(HEIGHT_OPTION)) : 0;	
			int newWidth = args.containsOption(WIDTH_OPTION) ? Integer.parseInt(args.getOptionArgument(WIDTH_OPTION)) : 0;	
			
			// Only the message depends on this test: for --height 80 --width 0 the keep message
			// prints, yet 80 and 0 are still passed to convertGraphic.
			if (newHeight != 0 && newWidth != 0) {
				verboseFormatPrint("Resizing image to height : %d, width %d\n", newHeight, newWidth);
			} else {
				verbosePrint("Keeping current image dimensions");
			}

			verbosePrint("Converting Graphic");
			// Width is passed before height, the reverse of the parse order above, and
			// remoteFilePath is passed whatever the destination is.
			PrinterUtil.convertGraphic(remoteFilePath, image, newWidth, newHeight, outputStream);

		} finally {
			// System.out matches neither branch and is not closed, since closing it would end all
			// later console output of the process.
			if (outputStream instanceof PrinterConnectionOutputStream) {
				((PrinterConnectionOutputStream) outputStream).closePrinterConnection();
			} else if (outputStream instanceof FileOutputStream) {
				outputStream.close();
			}
		}
	}
	
	/**
	 * Picks the destination by precedence: printer, then save file, then standard output; with
	 * both --printer and --save present, the printer branch wins.
	 */
	private OutputStream getOutputStream(ParsedArguments args) throws Exception {
		verbosePrint("Determining output");
		OutputStream outputStream;

		if (args.containsOption(PRINTER_OPTION)) {
			outputStream = createPrinterOutputStream(args);
		} else if (args.containsOption(SAVE_OPTION)) {
			String path = args.getOptionArgument(SAVE_OPTION);
			verboseFormatPrint("Outputting to %s%n", path);
			// Creating the FileOutputStream creates or truncates the file right away, before the
			// image has been read.
			outputStream = new FileOutputStream(path);
		} else {
			verbosePrint("Outputting to system out");
			outputStream = System.out;
		}

		return outputStream;
	}
	
	/**
	 * With --driver the destination is used as a driver name for DriverPrinterConnection;
	 * otherwise the base class's getConnectionFromArgs resolves it. Either way the stream is
	 * returned unopened, and run opens it.
	 */
	private OutputStream createPrinterOutputStream(ParsedArguments args) throws Exception {
		OutputStream outputStream;
		String printerDestination = args.getOptionArgument(PRINTER_OPTION);

		if (args.containsOption(ZebraCommandConstants.DRIVER_OPTION)) {
			verboseFormatPrint("Creating ZDesigner Driver connection to %s%n", printerDestination);
			outputStream = new PrinterConnectionOutputStream(new DriverPrinterConnection(printerDestination));	
		} else {
			verboseFormatPrint("Creating connection to %s%n", printerDestination);	
			outputStream = new PrinterConnectionOutputStream(getConnectionFromArgs(args, printerDestination));
		}

		return outputStream;
	}

	/**
	 * Returns the --name value if given, else DEFAULT_REMOTE_FILE, and prints the chosen name in
	 * verbose mode.
	 */
	private String getRemoteFilePath(ParsedArguments args) {
		String remoteFilePath;

		if (args.containsOption(REMOTE_NAME_OPTION)) {
			remoteFilePath = args.getOptionArgument(REMOTE_NAME_OPTION);	
		} else {
			remoteFilePath = DEFAULT_REMOTE_FILE;	
		}

		verboseFormatPrint("Remote name %s%n", remoteFilePath);

		return remoteFilePath;
	}

	@Override
	protected Range getExpectedArgRange() {
		return ZebraCommandConstants.ONE_ARG_RANGE;
	}

	@Override
	public String getHelpMessage() {
		String usage = String.format("usage: %s %s <graphicFile> [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
		return getDefaultHelpWithCustomUsage(usage);

	}

	@Override
	public String getExamples() {
		// Each example is a description line followed by a tab-indented command built from the
		// options' long names, so renaming an option also updates the examples.
		StringBuilder examples = new StringBuilder();

		examples.append("Convert myPic.png and output to commandline\n");
		examples.append(String.format("\t%s %s /path/to/myPic.png%n", "java -jar ZSDK_API.jar", this.getCommandName()));

		examples.append("Convert myPic.jpg, rename to E:PIC.GRF, and store it to the printer\n");
		examples.append(String.format("\t%s %s /path/to/myPic.png --%s E:PIC.GRF --%s 1.2.3.4%n",
				"java -jar ZSDK_API.jar", this.getCommandName(), ConvertGraphicCommand.REMOTE_NAME_OPTION.getLongName(), ConvertGraphicCommand.PRINTER_OPTION.getLongName()));

		examples.append("Convert myPic.gif via port 6101, change its size, rename to myPic.png, using verbose mode\n");
		examples.append(String.format("\t%s %s /path/to/myPic.gif --%s 80 --%s 80 --%s E:PIC.GRF --%s 1.2.3.4:6101 --%s%n",
				"java -jar ZSDK_API.jar", this.getCommandName(), ConvertGraphicCommand.HEIGHT_OPTION.getLongName(),
				ConvertGraphicCommand.WIDTH_OPTION.getLongName(), ConvertGraphicCommand.REMOTE_NAME_OPTION.getLongName(),
				ConvertGraphicCommand.PRINTER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));

		examples.append("Convert myPic.gif using TLS via port 9143, change its size, rename to myPic.png, using verbose mode\n");
		examples.append(String.format("\t%s %s /path/to/myPic.gif --%s 80 --%s 80 --%s E:PIC.GRF --%s 1.2.3.4:9143 --%s%n",
				"java -jar ZSDK_API.jar", this.getCommandName(), ConvertGraphicCommand.HEIGHT_OPTION.getLongName(),
				ConvertGraphicCommand.WIDTH_OPTION.getLongName(), ConvertGraphicCommand.REMOTE_NAME_OPTION.getLongName(),
				ConvertGraphicCommand.PRINTER_OPTION.getLongName(), ZebraCommandConstants.VERBOSE_OPTION.getLongName()));
		
		examples.append("Convert myPic.bmp via ZDesigner Driver connection\n");
		examples.append(String.format("\t%s %s /path/to/myPic.bmp --%s \"ZDesigner QLn320\" --%s%n",
				"java -jar ZSDK_API.jar", this.getCommandName(), ConvertGraphicCommand.PRINTER_OPTION.getLongName(), ZebraCommandConstants.DRIVER_OPTION.getLongName()));
		
		return examples.toString();
	}
	
}
