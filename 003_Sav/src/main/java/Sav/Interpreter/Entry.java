package Sav.Interpreter;

import Sav.Navigator.VClass;
import Sav.Processor.Concept;
import Sav.Processor.PList;
import Sav.Z.DBConnection;
import Sav.Z.Fielder;
import Sav.Z.Interface;
import Sav.Z.Statement;
import Sav.Z.Warning;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

import symantec.itools.awt.StatusBar;

/**
 * The Entry class describes an Interpreter for Savi language: 
 * it's an interface to an Z text file on disk or 
 * to a temporary script filling from keyboard.
 */
public class Entry extends Frame implements Interface {
	
	/**
	 * DBConnection linked to the Z script.
	 */
	DBConnection dbc;
	/**
	 * File path of the default associative data base.
	 */
	String dbPath;
	/**
	 * Text stored in a string.
	 */
	String entryText;
	/**
	 * List of complete Statements.
	 */
	PList statements;
	/**
	 * Count of errors.
	 */
	int errCount;
	/**
	 * Count of failures.
	 */
	int failCount;
	/**
	 * Count of exceptions.
	 */
	int excCount;
	/**
	 * Position of characters with error.
	 */
	int[] wPosition;
	/**
	 * Message window.
	 */
	Message message;
	/**
	 * Correction window.
	 */
	Correction correction;
	/**
	 * Report window.
	 */
	Report report;
	/**
	 * History window.
	 */
	History history;

	String fileSeparator;
	String dirName;
	String fileName = "Entry.z";
	/**
	 * Position of the text after execution of statements.
	 */
	int executedPosition;
	/**
	 * Position of the text after analysis of statements.
	 */
	int analysedPosition;

	StatusBar sbEntryLine;
	/**
	 * Line position of the current statement.
	 */
	int iEntryLine;
	
	HAdvices adv;
	HPrepare prep;
	Dimension dim;

	FileDialog saveFileDialog = new FileDialog(this);
	FileDialog openFileDialog = new FileDialog(this);
	
	TextArea textArea = new TextArea();
	Panel panel1 = new Panel();
	StatusBar sbProcess = new StatusBar();
	StatusBar sbDataBase = new StatusBar();
	MenuBar mainMenuBar = new MenuBar();
	Menu mFile = new Menu();
	MenuItem miNew = new MenuItem();
	MenuItem miOpen = new MenuItem();
	MenuItem miSave = new MenuItem();
	MenuItem miSaveAs = new MenuItem();
	MenuItem miSaveHistoryAs = new MenuItem();
	MenuItem miExit = new MenuItem();
	Menu mScript = new Menu();
	MenuItem miAnalyze = new MenuItem();
	MenuItem miExecute = new MenuItem();
	MenuItem miInsert = new MenuItem();
	Menu mTools = new Menu();
	MenuItem miNavigate = new MenuItem();
	Menu mHelp = new Menu();
	MenuItem miHAdvice = new MenuItem();
	MenuItem miHPrepare = new MenuItem();
	MenuItem miAbout = new MenuItem();

/**
 * Creates a new Entry with the Common DB as default associative data base.
 *
 * @exception java.io.IOException
 *	when impossible to create the window.
 */
public Entry() throws IOException {
	// Opening Entry with no argument uses Common.ass as the default base, the same default main
	// uses when no path is given.
	this("Common.ass");		// default data base used
}

/**
 * Creates a new Entry with the specified association as data base.
 *
 * @param dbPath file path of the default associative data base.
 *
 * @exception java.io.IOException
 *	when impossible to create the window.
 */
public Entry(String dbPath) throws IOException {
	fileSeparator = System.getProperty("file.separator");
	
	adv = new HAdvices(this, false);
	prep = new HPrepare(this, false);
	
	setLayout(new BorderLayout(0,0));
	setBackground(Color.white);
	setFont(new Font("Courier", Font.PLAIN, 12));
	setSize(380,190);
	setVisible(false);
	
	saveFileDialog.setMode(FileDialog.SAVE);
	saveFileDialog.setTitle("Entry Save");
	openFileDialog.setMode(FileDialog.LOAD);
	openFileDialog.setTitle("Entry Open");
	
	add("Center", textArea );
	textArea.setFont(new Font("Courier", Font.PLAIN, 12));
	textArea.setBounds(0,0,380,170);
	
	panel1.setLayout(null);
	add("South", panel1);
	panel1.setBackground(Color.lightGray);
	panel1.setFont(new Font("Dialog", Font.PLAIN, 11));
	panel1.setBounds(0,170,380,20);
	
	try { sbProcess.setBevelStyle(StatusBar.BEVEL_LOWERED); } catch(PropertyVetoException pve) {};
	try { sbProcess.setIPadBottom(0); } catch(PropertyVetoException pve) {};
	try { sbProcess.setBorderColor(Color.lightGray); } catch(PropertyVetoException pve) {};
	try { sbProcess.setPaddingRight(1); } catch(PropertyVetoException pve) {};
	try { sbProcess.setPaddingBottom(1); } catch(PropertyVetoException pve) {};
	try { sbProcess.setPaddingTop(1); } catch(PropertyVetoException pve) {};
	try { sbProcess.setIPadTop(0); } catch(PropertyVetoException pve) {};
	try { sbProcess.setPaddingLeft(1); } catch(PropertyVetoException pve) {};
	
	panel1.add( sbProcess );
	sbProcess.setBounds(0,0,140,20);
	
	try { sbDataBase.setBevelStyle(StatusBar.BEVEL_LOWERED); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setIPadBottom(0); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setBorderColor(Color.lightGray); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setPaddingRight(1); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setPaddingBottom(1); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setPaddingTop(1); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setIPadTop(0); } catch(PropertyVetoException pve) {};
	try { sbDataBase.setPaddingLeft(1); } catch(PropertyVetoException pve) {};
	
	panel1.add( sbDataBase );
	sbDataBase.setFont(new Font("Dialog", Font.PLAIN, 11));
	sbDataBase.setBounds(140,0,232,20);
	
	setTitle("Sav Z Interpreter - " + fileName);
	
	mFile.setLabel("File");
	mFile.add(miNew);
	miNew.setLabel("New");	
	mFile.add(miOpen);
	miOpen.setLabel("Open...");
	mFile.add(miSave);
	miSave.setLabel("Save");
	mFile.add(miSaveAs);
	miSaveAs.setLabel("Save As...");	
	mFile.addSeparator();
	mFile.add(miSaveHistoryAs);
	miSaveHistoryAs.setLabel("Save History As...");
	mFile.addSeparator();
	mFile.add(miExit);
	miExit.setLabel("Exit");
	mainMenuBar.add(mFile);
	
	mScript.setLabel("Script");
	mScript.add(miAnalyze);
	miAnalyze.setLabel("Analyze Syntax (F11)");
	mScript.add(miExecute);
	miExecute.setLabel("Execute Statements (F12)");	
	mScript.addSeparator();
	mScript.add(miInsert);
	miInsert.setLabel("Insert Fragment...");
	mainMenuBar.add(mScript);
	
	mTools.setLabel("Tools");
	mTools.add(miNavigate);
	miNavigate.setLabel("Database Navigator");
	mainMenuBar.add(mTools);
	
	mHelp.setLabel("Help");
	mHelp.add(miHAdvice);
	miHAdvice.setLabel("General Advices");
	mHelp.add(miHPrepare);
	miHPrepare.setLabel("Prepare Navigation");
	mHelp.add(miAbout);
	miAbout.setLabel("About Z Interpreter");
	mainMenuBar.add(mHelp);
	
	mainMenuBar.setHelpMenu(mHelp);
	setMenuBar( mainMenuBar );
	
	miNew.setShortcut(new MenuShortcut(KeyEvent.VK_N, false));
	miOpen.setShortcut(new MenuShortcut(KeyEvent.VK_O, false));
	miInsert.setShortcut(new MenuShortcut(KeyEvent.VK_I, false));
	miSave.setShortcut(new MenuShortcut(KeyEvent.VK_S, false));
	miSaveAs.setShortcut(new MenuShortcut(KeyEvent.VK_E, false));
	miSaveHistoryAs.setShortcut(new MenuShortcut(KeyEvent.VK_H, false));
	miExecute.setShortcut(new MenuShortcut(KeyEvent.VK_ENTER, false));
	
	message = new Message(this, false);
	history = new History(this, false);
	report = new Report(this, false);
	correction = new Correction(this, false);
	
	MenuAction menuAction = new MenuAction();
	miNew.addActionListener(menuAction);
	miOpen.addActionListener(menuAction);
	miInsert.addActionListener(menuAction);
	miSave.addActionListener(menuAction);
	miSaveAs.addActionListener(menuAction);
	miSaveHistoryAs.addActionListener(menuAction);
	miExit.addActionListener(menuAction);
	miAnalyze.addActionListener(menuAction);
	miExecute.addActionListener(menuAction);
	miHAdvice.addActionListener(menuAction);
	miHPrepare.addActionListener(menuAction);
	miAbout.addActionListener(menuAction);
	miNavigate.addActionListener(menuAction);
	
	addWindowListener(new WindowHandler(this));
	KeyHandler keyHandler = new KeyHandler(this);
	textArea.addKeyListener(keyHandler);
	report.textArea.addKeyListener(keyHandler);
	history.textArea.addKeyListener(keyHandler);
	correction.textArea.addKeyListener(keyHandler);
	message.list.addKeyListener(keyHandler);
	
	openFileDialog.setDirectory(".");
	saveFileDialog.setDirectory(".");
	
	dim = Toolkit.getDefaultToolkit().getScreenSize();
	int x, y, w, h;
	// On screens of at least 800x600 the windows keep their own sizes and are placed against the
	// right and bottom edges. Smaller screens start at the top-left corner.
	if (dim.height >= 600 & dim.width >= 800) {
		w = history.getBounds().width; 
		h = history.getBounds().height;
		x = dim.width - getBounds().width - w;
		y = dim.height - h - report.getBounds().height - 30;
	}
	else {
		x = 0; y = 0; w = dim.width - getBounds().width; h = dim.height - report.getBounds().height - 30;
	}
	
	// The entry window fills the height left after message, correction and a 30-pixel margin.
	// Message and correction are stacked below it, and history and report sit to its right.
	setBounds(x, y, getBounds().width, dim.height - y - message.getBounds().height - correction.getBounds().height - 30); 
	message.setLocation(x, y + getBounds().height + 19);
	correction.setLocation(x, message.getBounds().y + message.getBounds().height);
	history.setBounds(x + getBounds().width, y, w, h);
	report.setBounds(history.getBounds().x, y + h, w, report.getBounds().height);
			
	report.setVisible(true);
	history.setVisible(true);
	correction.setVisible(true);
	message.setVisible(true);
	setVisible(true);
	show();
	textArea.requestFocus();
	
	// The line status bar is taken from the message window, which must already exist at this
	// point.
	sbEntryLine = message.sbEntryLine;
	try {
		dbc = new DBConnection(dbPath);
		dbPath = dbc.getBase().getPath();
		this.dbPath = dbPath;
		dbc.setStatusBar(message.sbDataLine);
	}
	catch(Exception e) {
		e.printStackTrace();
		message.list.add(String.valueOf(e) + ": Opening " + dbPath);
		message.show();
		this.dbPath = dbPath = "Temporary.ass";
		// The fallback base is deleted before it is reopened, so every fallback session starts
		// from an empty temporary association rather than a leftover one.
		new File(dbPath).delete();
		dbc = new DBConnection(dbPath);
		dbc.setStatusBar(message.sbDataLine);
	}
	
	try {
		// Long paths keep only their tail so the status bar shows the file name. For a
		// 50-character path, i = 13, so the last 37 characters are kept and "..." brings the text
		// to 40.
		if (dbPath.length() > 40) {
			int i = dbPath.length() - 40 + 3;
			sbDataBase.setStatusText("..." + dbPath.substring(i));}
		else sbDataBase.setStatusText(dbPath);
	}
	catch(PropertyVetoException pve) { pve.printStackTrace(); }
}
/**
 * Called when user presses on the menu About Z Interpreter.
 */
void about_Action() {
	(new About(this, true)).show();
}
/**
 * Adds the exception for this statement to the message window.
 * 
 * @param e exception thrown.
 * @param pst processed statement.
 */
void addExceptionMessage(Exception e, Statement pst) {
	// pst is null when the failure came before the first statement was made
	PList exceptions = pst == null ? new PList() : pst.getExceptions();
	
	// Each warning stored on the statement adds its own message and increments excCount. The
	// thrown exception itself adds one more when it is not null.
	for (Warning ex = (Warning)exceptions.getFirst(); ex != null; ex = (Warning)exceptions.getNext()) {
		excCount++;
		String mes = String.valueOf(e) + ": " + ex.message;
		message.list.add(mes);
	}
	if (e != null) {
		excCount++;
		String mes = String.valueOf(e) + ": " + (pst == null ? "" : pst.toString());
		message.list.add(mes);
	}
}
/**
 * Called when user presses on the menu General advices.
 */
void advice_Action() {
	adv.show();
}
/**
 * Analyses the syntax of the text from the entry window. 
 * It puts the various error messages in the message window.
 *
 * @return {@code false} when an exception occurs;
 * {@code true}, otherwise.
 */
boolean analyseSyntax() {
	int entryLength = entryText.length();

	Statement pst = null;
	int l = 1;
	setEntryLineStatus(l);
	
	try {
		while (analysedPosition  < entryLength) {
			// Each statement is parsed from the current offset. This loop advances
			// analysedPosition up to the statement's begin, counting newlines so l stays the
			// 1-based line of that begin.
			pst = dbc.createStatement(entryText, analysedPosition);
			pst.prepare();
			
			int i = pst.toBegin();				// to know the line position
			while (analysedPosition < i) {
				if (pst.getScript().charAt(analysedPosition) == '\n') {
					l++;
					setEntryLineStatus(l);
				}
				analysedPosition++;
			}
			
			pst.setNumber(l);
			// A statement whose end equals its start position holds no text, such as a lone
			// separator. It is neither listed nor counted.
			if (pst.getEnd() != pst.toBegin()) {
				statements.add(pst);
				if (!pst.getErrors().isEmpty()) {
					errCount++;
					// Only the first error of a statement is reported, and errCount grows by one
					// per statement, not per error.
					Warning w = (Warning)pst.getErrors().getFirst();
					String s = "Error: " + l + ": " + w.message;
					message.list.add(s);
				}
			}
			
			i = pst.getEnd();
			// Steps over the character at the current position before skipping to the statement's
			// end. Newlines are still counted so later statements get correct line numbers.
			analysedPosition++;
			while (analysedPosition < i) {
				if (pst.getScript().charAt(analysedPosition) == '\n') 
					l++;
				analysedPosition++;
			}
			pst = null;
		}
	}
	catch(Exception e) {
		errCount++; excCount++;
		e.printStackTrace();
		
		String s;
		// With no statement parsed yet, the excerpt starts at the failure offset. Either way it is
		// cut to 40 characters plus "...".
		if (pst == null) {
			if (entryText.length() - analysedPosition > 40) 
				s = entryText.substring(analysedPosition, analysedPosition + 40) + "...";
			else s = entryText.substring(analysedPosition);
		}
		else {
			// The failing statement is still listed with the exception attached, so resumeAnalyse
			// can record its position.
			statements.add(pst);
			pst.getExceptions().add(e);
			if (pst.getEnd() - analysedPosition > 40) 
				s = entryText.substring(analysedPosition, analysedPosition + 40) + "...";
			else s = entryText.substring(analysedPosition, pst.getEnd());
		}
		message.list.add(String.valueOf(e) + ": " + s);
		setEntryLineStatus();
		message.show();
		return false;
	}
	
	setEntryLineStatus();
	return true;
}
/**
 * Called when user presses on the menu Analyze.
 * It analyses and corrects the script text.
 *
 * @return {@code true} when the script text is free from errors;
 * {@code false}, otherwise.
 */
boolean analyse_Action() {
	// The text is taken once so that all offsets used in analysis and execution refer to the same
	// snapshot, even if the text area is edited meanwhile.
	entryText = textArea.getText();
	statements = new PList();				// array of the statements to analyse
	// All counters and windows are reset here. Execution always runs after a fresh analysis, so
	// analysis and execution counts belong to the same run.
	errCount = 0; failCount = 0; excCount = 0;
	message.list.removeAll();
	wPosition = null;
	correction.textArea.setText("");
	
	analysedPosition = 0;
	executedPosition = 0;
	try {
		sbProcess.setStatusText("Analysing ...");
		analyseSyntax();
		resumeAnalyse();
		sbProcess.setStatusText("");
	}
	catch(PropertyVetoException pve) { pve.printStackTrace(); }
	
	// A script with no errors but no statements also returns false, so Execute does nothing on
	// empty input.
	if (errCount != 0) return false;
	return !statements.isEmpty();
}
/**
 * Executes the Statement {@code st} and shows its output and failures.
 *
 * @param st a complete Statement to execute.
 *
 * @exception java.io.IOException
 *	when an error in callback writings.
 */
boolean executeStatement(Statement st) throws IOException {
	st.execute();
	// A statement may switch the current base, so the status bar is refreshed only when the path
	// differs from the one shown.
	if (!dbc.getBase().getPath().equals(dbPath)) {
		dbPath = dbc.getBase().getPath();
		try {
			// This limit is 43, not the 40 used in the constructor. For a 50-character path, i =
			// 10, so 40 characters are kept plus "..." for 43.
			if (dbPath.length() > 43) {
				int i = dbPath.length() - 43 + 3;
				sbDataBase.setStatusText("..." + dbPath.substring(i));}
			else sbDataBase.setStatusText(dbPath);
		}
		catch(PropertyVetoException pve) { pve.printStackTrace(); }
	}
	
	StringWriter sw = dbc.getStringWriter();
	if (sw.getBuffer().length() != 0) {
		// The writer is swapped before its text is used, so the next statement's output never
		// mixes with this one. Output of an interrupted run is dropped, not shown.
		dbc.setStringWriter(new StringWriter());
		if (!dbc.isInterrupted()) {
			report.textArea.append(sw.getBuffer().toString());
			report.setVisible(true);
		}
	}
	
	PList failures = st.getFailures();
	if (!failures.isEmpty()) {
		for (Warning f = (Warning)failures.getFirst(); f != null; f = (Warning)failures.getNext()) {
			String s = "Failure: " + f.message;
			message.list.add(s);
			failCount++;
		}
		return true;
	}
	else return true;
}
/**
 * Executes the text of the entry window. 
 * It puts the various error messages in the message window.
 *
 * @return {@code false} when an exception occurs;
 * {@code true}, otherwise.
 */
boolean executeStatements() {
	if (statements.isEmpty()) return true;
	
	Statement pst = null;
	int l = 1;
	int i = 0;
	int entryLength = entryText.length();
	try {
		// With several statements, the text is parsed again statement by statement at execution
		// time, so each statement is prepared after the previous ones have run. A single statement
		// reuses the one already analysed.
		if (!statements.hasOne()) {
			// Several statements start from the restored specification, so earlier runs do not
			// affect this one.
			dbc.restoreSpecification();
			while (i < entryLength) {
				setEntryLineStatus(l);
				
				// An interruption stops before the next statement. executedPosition still becomes
				// the full length below.
				if (dbc.isInterrupted()) break; 
				
				pst = dbc.createStatement(entryText, i);
				pst.prepare();
				
				int j = pst.toBegin();			// to know the line position
				while (i < j) {
					if (pst.getScript().charAt(i) == '\n') {
						l++;
						setEntryLineStatus(l);
					}
					i++;
				}
				
				// A statement whose index is NONE is run only when it has a copula. Any other
				// statement is always run.
				if (pst.getIndex() != NONE || pst.hasCopula()) {
					pst.setNumber(l);
					executeStatement(pst);
				}
				
				j = pst.getEnd();
				i++;
				while (i < j) {
					if (pst.getScript().charAt(i) == '\n') 
						l++;
					i++;
				}
			}
		}
		else {
			pst = (Statement)statements.getFirst();		// unique Statement
			setEntryLineStatus(pst.getNumber());
			executeStatement(pst);
		}
		// Only the last statement handled, which may be null on an interrupted multi-statement
		// run, is passed to store.
		dbc.store(pst);
	}
	catch(Exception e) {
		// On failure, executedPosition marks where the failing statement started. resumeExecute
		// moves only the text before it to history and leaves the rest in the entry.
		executedPosition = i;

		e.printStackTrace();
		dbc.setDataLineStatus("");
		setEntryLineStatus();
		// pst is still null here if the failure came before the first statement was made.
		addExceptionMessage(e, pst);
		return false;
	}
	
	executedPosition = entryLength;
	dbc.setDataLineStatus("");
	setEntryLineStatus();
	return true;
}
/**
 * Called when user presses on the menu Execute.
 *
 * @see #analyse_Action
 */
void execute_Action() {
	// A script that fails analysis is not run. The specification is restored so nothing prepared
	// during analysis stays active.
	if (!analyse_Action()) {
		dbc.restoreSpecification();
		return;
	}	
	try {
		sbProcess.setStatusText("Executing ...");
		executeStatements();
		resumeExecute();
		sbProcess.setStatusText("");
	}
	catch(PropertyVetoException pve) { pve.printStackTrace(); }
}
/**
 * Called when user presses on the menu Exit.
 */
void exit_Action() {
	// Posting a closing event sends Exit through WindowHandler, so both paths dispose all windows
	// the same way.
	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
}
/**
 * Returns the file path of the default associative data base.
 */
String getDBPath() {
	return dbPath;
}
/**
 * Called when user presses on the menu Insert.
 */
void insert_Action() {
	openFileDialog.setTitle("Entry Insert");
	openFileDialog.setFile("*.ass;*.z;*.tab");
	openFileDialog.show();
	
	String file = openFileDialog.getFile();
	String dir = openFileDialog.getDirectory();
	
	if (file == null) return;
	
	try {
		if (file.endsWith(".ass")) {
			StringBuffer sb = new StringBuffer();
			sb.append("$base \"");
			// Backslashes become forward slashes so the inserted path can sit inside a Z string
			// literal.
			sb.append(dir.replace('\\','/'));
			sb.append(file.replace('\\','/'));
			sb.append("\";\n");
			
			int i = textArea.getCaretPosition();
			textArea.insert(sb.toString(), i);
			textArea.requestFocus();
		}
		else if (file.endsWith(".tab")) {
			// Only the first line of a .tab file is read. It is taken as the header whose fields
			// name the table columns.
			LineNumberReader lnr = new LineNumberReader(new FileReader(dir + file));
			String s = lnr.readLine();
			lnr.close();
			
			if (s == null) return;
			
			boolean quoteError;
			boolean quoted;
			int i, len;
			int nbAttr = 0;
			
			Fielder fielder = new Fielder(s);
			if (! fielder.hasMoreElements()) return;
			
			StringBuffer sb1 = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			s = fielder.nextField();
				
			// sb1 echoes the header as a comment. sb2 lines up under it with dashes beneath fields
			// that need quoting and spaces elsewhere, to point out the offending fields.
			sb1.append("/*").append(s);
			sb2.append("/*");
				
			quoted = ! Statement.isField(s);
			quoteError = quoted;
			len = s.length();
			nbAttr++;
			if (quoted) {
				for (i = 0; i < len; i++)
					sb2.append('-');
			}
			else {
				for (i = 0; i < len; i++)
					sb2.append(' ');
			}
				
			while (fielder.hasMoreElements()) {
				sb1.append("; ");
				sb2.append("; ");
					
				String field = fielder.nextField();
					
				sb1.append(field);
				// nbAttr counts every header field including the first. A header of three fields
				// yields ", #1, #2, #3".
				nbAttr++;
				quoted = ! Statement.isField(field);
				quoteError |= quoted;
				
				len = field.length();
				if (quoted) {
					for (i = 0; i < len; i++)
						sb2.append('-');
				}
				else {
					for (i = 0; i < len; i++)
						sb2.append(' ');
				}	
			}
			sb1.append("*/\n");
			sb2.append("*/\n");
			
			if (! quoteError) {		// no error
				// For header "a; b" in /d/t.tab, this produces: $readTable($file "/d/t.tab", a,
				// #1, #2); with the first field wrapped if it is not already a quote.
				sb1.append("$readTable($file \"");
				sb1.append(dir.replace('\\','/')).append(file.replace('\\','/'));
				sb1.append("\",\n           ");
				
				if (! Concept.isQuote(s)) 
					sb1.append(Concept.wrap(s));
				else sb1.append(s);
				
				for (i = 1; i <= nbAttr; i++)
					sb1.append(", #").append(i);
				
				sb1.append(");\n");
			}
			else {		// error
				// If any field needs quoting, no $readTable call is inserted, only the header
				// comment with the dash markers and an error note.
				sb1.append(sb2).append("/*Error: - Internal quoting*/");
			}
			
			i = textArea.getCaretPosition();
			textArea.insert(sb1.toString(), i);
			textArea.requestFocus();
		}
		else {
			// Inserting a script also makes it the current file name, so a later Save writes to
			// it.
			fileName = file;
			dirName = dir;
			File f = new File(dirName + fileName);
			// The buffer is sized from the file length and filled by one read, and the bytes are
			// decoded with the platform default charset.
			byte buf[] = new byte[(int)f.length()];
			FileInputStream iStream = new FileInputStream(f);
			iStream.read(buf);
			iStream.close();
			
			int i = textArea.getCaretPosition();
			textArea.insert(new String(buf), i);
			textArea.requestFocus();
		}
	}
	catch(IOException e) {
		e.printStackTrace();
		message.list.add(String.valueOf(e) + ": Opening " + fileName);
	}
}
/**
 * Starts the interpreter.
 *
 * @exception java.io.IOException
 *	when an error in reading the Association.
 */
public static void main(String[] argv) throws IOException {
	String dbPath = "Common.ass";
	if (argv.length > 0)
		dbPath = argv[0];
	
	new Entry(dbPath);
}
/**
 * Called when user presses on the menu Database Navigator.
 */
void navigate_Action() {
	VClass vc = new VClass(this);
	
	try {
		vc.prepare(dbPath);
		vc.fill();
		vc.show();
	}
	catch(Exception e) {
		vc.setVisible(false);
		vc.dispose(); 
		
		e.printStackTrace();
		message.list.add(e.toString());
		message.show(); 
	}
}
/**
 * Called when user presses on the menu New.
 */
void new_Action() {
	fileName = "Entry.z";
	setTitle("Sav Z Interpreter - " + fileName);
	textArea.setText("");
	textArea.requestFocus();
}
/**
 * Called when user presses on the menu Open...
 */
void open_Action() {
	openFileDialog.setTitle("Entry Open");
	openFileDialog.setFile("*.z");
	openFileDialog.show();
	
	String file = openFileDialog.getFile();
	String dir = openFileDialog.getDirectory();
	
	if (file == null) return;
	
	try {
		fileName = file;
		dirName = dir;
		setTitle("Sav Z Interpreter - " + dirName + fileName);
		
		File f = new File(dirName + fileName);
		FileInputStream iStream = new FileInputStream(f);
		byte buf[] = new byte[(int)f.length()];
		iStream.read(buf);
		iStream.close();
		textArea.setText(new String(buf));
		textArea.requestFocus();
	}
	catch(IOException e) {
		e.printStackTrace();
		message.list.add(String.valueOf(e) + ": Opening " + fileName);
	}
}
/**
 * Called when user presses on the menu Prepare Navigation.
 */
void prepare_Action() {
	prep.show();
}
/**
 * Raises wrong statements into correction. 
 * It also records the positions of erroneous expressions.
 */
void resumeAnalyse() {
	if (errCount == 0) {
		message.list.add("Analysis successful !");
		return;
	}
	
	// The array holds one slot per erroneous statement. j advances only for statements with
	// errors. A statement with only exceptions writes its begin into the current slot without
	// advancing, so the next erroneous statement overwrites it.
	wPosition = new int[errCount];
	
	if (statements.isEmpty()) return;

	Warning w;
	Statement pst;
	
	int j = 0;
	for (pst = (Statement)statements.getFirst(); pst != null; pst = (Statement)statements.getNext()) {
		if (pst.getErrors().isEmpty()) {
			if (! pst.getExceptions().isEmpty()) {
				wPosition[j] = pst.getBegin();
			}
		}
		else {
			String cor = "";
			try {
				// A failure while building a correction stops the whole summary. Corrections
				// already appended stay visible.
				cor = pst.getRightSentence();
			}
			catch(IOException e) {
				e.printStackTrace();
				message.list.add(String.valueOf(e) + ": Correcting");
				return;
			}
			
			// An empty correction adds nothing, so the correction window is shown only if at least
			// one statement produced text.
			if (! cor.equals("")) {
				correction.textArea.append(cor);
				correction.textArea.append(";\n");
			}
			
			w = (Warning)pst.getErrors().getFirst();
			wPosition[j] = w.position;
			j++;
		}
	}
	
	if (errCount != 0) {
		if (correction.textArea.getText().length() != 0) 
			correction.setVisible(true);
		message.show();
	}
	else setVisible(true);
}
/**
 * Moves the executed part of the entry text into the history window
 * and keeps the remaining text in the entry window.
 */
void resumeExecute() {
	int entryLength = entryText.length();
	
	// Nothing moves to history when no text was executed. Otherwise the executed prefix goes to
	// history, and the entry keeps the rest under the default name, since it no longer matches the
	// opened file.
	if (executedPosition != 0) {
		fileName = "Entry.z";
		setTitle("Sav Z Interpreter - " + fileName);
		
		if (executedPosition == entryLength) {		
			history.textArea.append(entryText);
			history.textArea.append("\n");
			history.textArea.setEditable(true);
			history.setVisible(true);
			textArea.setText("");
		}
		else {
			history.textArea.append(entryText.substring(0, executedPosition));
			history.textArea.append("\n");
			history.textArea.setEditable(true);
			history.setVisible(true);
			textArea.setText(entryText.substring(executedPosition));
		}
	}

	// Success is reported only when there were neither failures nor exceptions. Exceptions return
	// before the entry window is brought back.
	if (failCount == 0 & excCount == 0) message.list.add("Execution successful !");
	if (excCount != 0) {
		message.show();
		return;
	}
	else if (failCount != 0) {
		message.setVisible(true);
	}
	setVisible(true);
}
/**
 * Stores a String in a file.
 *
 * @exception java.io.IOException
 *	when an error to access to the file.
 */
void save(String fileAndPath, String str) throws IOException {
	// Splitting on CR and LF writes each non-empty line with the platform line separator, so blank
	// lines are not kept in the saved file.
	StringTokenizer st = new StringTokenizer(str, "\r\n");
	PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(fileAndPath)));
	while (st.hasMoreElements()) {
		pw.println(st.nextToken()); 
	}
	pw.close();
}
/**
 * Called when user presses on the menu Save As...
 */
void saveAs_Action() {
	saveFileDialog.setDirectory(dirName);
	saveFileDialog.setFile(fileName);
	saveFileDialog.show();
			
	dirName = saveFileDialog.getDirectory();
	fileName = saveFileDialog.getFile();
			
	if (fileName != null) {
		try {
			save(dirName + fileName, textArea.getText());
		}
		catch(IOException e) {
			e.printStackTrace();
			message.list.add(String.valueOf(e) + ": Saving as " + fileName);
		}
		setTitle("Sav Z Interpreter - " + dirName + fileName);
	}
}
/**
 * Called when user presses on the menu Save History As...
 */
void saveHistoryAs_Action() {
	saveFileDialog.setDirectory(history.dirName);
	saveFileDialog.setFile(history.fileName);
	saveFileDialog.show();
	
	history.dirName = saveFileDialog.getDirectory();
	history.fileName = saveFileDialog.getFile();
	
	if (history.fileName != null) {
		try {
			save(history.dirName + history.fileName, history.textArea.getText());
			// Only a stored history is cleared.
			history.textArea.setText("");
		}
		catch(IOException e) {
			e.printStackTrace();
			message.list.add(String.valueOf(e) + ": Storing " + history.fileName);
		}
	}
	
	history.setVisible(true);
}
/**
 * Called when user presses on the menu Save.
 */
void save_Action() 
{
	// dirName stays null until a file has been opened, inserted or saved, so the first Save asks
	// for a location.
	if (dirName == null){
		saveFileDialog.setFile(fileName);
		saveFileDialog.show();
					
		dirName = saveFileDialog.getDirectory();
		fileName = saveFileDialog.getFile();
		setTitle("Sav Z Interpreter - " + dirName + fileName);
	}
	if (fileName != null) {
		try {
			save(dirName + fileName, textArea.getText());
		}
		catch(IOException e) {
			e.printStackTrace();
			message.list.add(String.valueOf(e) + ": Saving " + fileName);
		}
	}
}
/**
 * Clears the line position of the current statement 
 * in the status bar.
 */
void setEntryLineStatus() {
	iEntryLine = 0;
	if (sbEntryLine != null)
		try { sbEntryLine.setStatusText(""); } catch(PropertyVetoException pve) {};
}
/**
 * Shows the line position of the current statement 
 * in the status bar.
 *
 * @param i a position in lines of the text. 
 */
void setEntryLineStatus(int i) {
	iEntryLine = i;
	if (sbEntryLine != null)
		try { sbEntryLine.setStatusText("Entry..." + i); } catch(PropertyVetoException pve) {};
}

static class KeyHandler extends KeyAdapter {
	private final Entry entry;
	
	KeyHandler( Entry someEntry )
	{
		entry = someEntry;
	}
	
	public void keyReleased(KeyEvent evt) {
		int kCode = evt.getKeyCode();		// analyse or execute action
		if (kCode == KeyEvent.VK_F12) 			
			entry.execute_Action();
		else if (kCode == KeyEvent.VK_F11) 
			entry.analyse_Action();
		// F1 is tested separately from F11 and F12, so help responds whatever else was pressed.
		if (kCode == KeyEvent.VK_F1) 
			entry.advice_Action();
	}
}
/**
 * This class is an inner class, not static, because it compares the event source with this frame's
 * menu items.
 */
class MenuAction implements ActionListener {
	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();
		if (obj == miNew)                
			new_Action();
		else if (obj == miOpen)               
			open_Action();
		else if (obj == miSave)                  
			save_Action();
		else if (obj == miSaveAs)                
			saveAs_Action();
		else if (obj == miSaveHistoryAs)                
			saveHistoryAs_Action();
		else if (obj == miAnalyze)
			analyse_Action();
		else if (obj == miExecute)
			execute_Action();
		else if (obj == miInsert)
			insert_Action();
		else if (obj == miHAdvice)
			advice_Action();
		else if (obj == miHPrepare)
			prepare_Action();
		else if (obj == miAbout)
			about_Action();
		else if (obj == miExit)                  
			exit_Action();
		else if (obj == miNavigate)                
			navigate_Action();
	}
}
static class WindowHandler extends WindowAdapter {
	private final Entry entry;
	
	WindowHandler( Entry someEntry )
	{
		entry = someEntry;
	}
	
	public void windowClosing(WindowEvent evt) {
		// The child windows are disposed before the frame, and then the whole application exits.
		entry.correction.dispose();
		entry.report.dispose();
		entry.message.dispose();
		entry.history.dispose();
		entry.dispose();
		
		System.runFinalization();
		System.exit(0);
	}
}
}
