package Sav.Processor;

import java.util.Stack;

/**
 * Понятие: строковая запись и соответствующий ей след (цепочка знаков Trace).
 * Понятие может иметь вид класса, части которого разделены ":".
 */
public class Concept implements Cloneable {

  /** Строковое значение понятия.*/
  String string;
  /** След понятия. */
  Trace trace;
  /** След концепта, определяющего класс.
	 * null для родового понятия.
	 */
  Trace classDefnT;
  /** След среднего (значимого) концепта.*/
  Trace classMeanT;
  /** След концепта, представляющего имя экземпляра класса.
	 * Либо само понятие, если класс не указан, либо след, не содержащий ":"
	 */
  Trace nameT;
  /** След концепта, содержащий экземпляр класса.
	 * null, если класс не указан.
	 */
  Trace valueT;
  /** Содержит число если понятие образовано от него, и -1 иначе. */
  int number = -1;
  /** Глубина класса: число двоеточий в следе. */
  int classDeep;
  /** Тип строкового понятия. */
  int type;
  /** Признак наличия ' у понятия. */
  boolean quoted;
  /**
	* Создает Концепт нулевой длины - по сути пустой Концепт.
	*/
  public Concept() {
	super();
	trace = new Trace(0);
  }
  /**
	 * Создает Концепт, интерпретируя данное число как концепт, представляющий само себя.
	 */
  public Concept(int value) {
	// MAX_NUMBER is 2^30 - 1, the largest value that fits in six 5-bit blocks; negatives are
	// rejected because the blocks are taken with an unsigned shift.
	if (value > PN.MAX_NUMBER || value < 0) {
	  throw new NonRecognizableNumberException("\nNeed: #0 <= number <= 1073741823");
	}

	number = value;
	type = PN.NUMBER;
	trace = new Trace(0);
	// A number trace is head node, marker NUMBER, then the value's 5-bit blocks from most to least
	// significant.
	trace.next = new Trace(PN.NUMBER);
	Trace tr = trace.next;
	// число записывается блоками по 5 бит, начиная со старшего
	for (int bl = PN.MAX_NUMBER_BL; bl >= 0; bl -= PN.GRADE) {
	  tr.next = new Trace((value >>> bl) & PN.INDEX);
	  tr = tr.next;
	}

  }
  /**
	* Создает Концепт с данным следом.
	* Предполагается, что след уже нормализован.
	*/
  Concept(Trace trace) {
	this.trace = trace;
	classDeep = countClassDeep(trace);
  }
  /**
	 * Создает концепт на основе данной строки.
	 */
  public Concept(String str) {
	if (str == null || str.equals("")) {
	  trace = new Trace(0);
	  return;
	}
	// Word validity is checked before typing; a word that is neither number, string nor specific
	// keeps type 0.
	if (!isWord(str)) {
	  throw new NonRecognizableWordException();
	}
	if (isNumber(str)) {
	  type = PN.NUMBER;
	}
	else if (isString(str)) {
	  type = PN.STRING;
	}
	else if (isSpecific(str)) {
	  type = PN.SPECIFIC;
	}
	this.string = str;
	char head = str.charAt(0);
	// For a string only the closing double quote is dropped; the opening one stays in string.
	if (type == PN.STRING && head == '"') {
	  int len = str.length();
	  if (len > 1 && str.charAt(len - 1) == '"') {
		string = str.substring(0, len - 1);
	  }
	}
	else if (head == '\'') {
	  quoted = true;
	  int len = str.length();
	  if (len > 1 && str.charAt(len - 1) == '\'') {
		string = str.substring(1, len - 1);
	  }
	}
	// init builds the trace from string, so string must already be stripped of quotes here.
	init();
	classDeep = countClassDeep(trace);
  }
/**
 * Заносит в Концепте три следа, соответствующие основным значимым Концептам.
 */
void analyse() {
  if (classDeep == 0) {
	classMeanT = trace;
	nameT = trace;
	return;
  }
  Trace tr = trace;
  int k = 0;
  // Walks to the classDeep-th ':' node; the first ':' also splits the trace into nameT before it
  // and valueT after it.
  while (tr.next != null) {
	if (tr.next.sign == PN.CLASS) {
	  k++;
	  if (k == 1) {
		//между 0-м и 1-м ':'
		Trace next = tr.next;
		// The list is cut temporarily so insert copies only the prefix, then relinked at once so
		// trace is left unchanged.
		tr.next = null;
		nameT = new Trace(0);
		nameT.insert(trace);
		valueT = new Trace();
		valueT.insert(next);
		tr.next = next;
	  }
	  if (k == classDeep) {
		break;
	  }
	}
	tr = tr.next;
  }
  Trace next = tr.next;
  tr.next = null;
  // The head sign of a copied trace holds its class depth, so the prefix up to the last ':' has
  // one colon fewer.
  classDefnT = new Trace(trace.sign - 1);
  classDefnT.insert(trace);
  tr.next = next;
  next = tr.next;
  classMeanT = new Trace(0);
  // classMeanT shares the nodes after the last ':' with trace rather than copying them.
  classMeanT.next = next.next;
}
/**
 * Приписывает к имени this на конец через ":" Концепт con.
 * Полученный Концепт возвращается.
 * Параметр con не меняется.
 */
public Concept concatName(Concept con) {
  Concept con_a = new Concept();
  int l_a = trace.sign, l_b = con.trace.sign;
  if (string != null && con.string != null) {
	con_a.string = string + ":" + con.string;
  }
  // Head sign is the class depth; it is bumped below for the ':' inserted between the two parts.
  con_a.trace = new Trace(l_a + l_b);
  con_a.classDeep = classDeep + con.classDeep;
  Trace tr = con_a.trace.insert(trace);
  con_a.trace.sign++;
  con_a.classDeep++;
  tr.next = new Trace(PN.CLASS);
  tr.next.insert(con.trace);
  // Name and value traces are set only when this part has no colons of its own; otherwise analyse
  // computes them later.
  if (trace.sign == 0) {
	con_a.nameT = trace;
	con_a.valueT = con.trace;
  }
  if (con.trace.sign == 0) {
	con_a.classMeanT = con.trace;
	con_a.classDefnT = trace;
  }
  return con_a;
}
/**
 * Подсчитывает глубину класса данного следа, попутно нормализуя след,
 * запоминает результат в trace.sign и возвращает его.
 */
static int countClassDeep(Trace trace) {
  // A non-negative head sign means the trace is already normalised and holds its depth, so the
  // walk is skipped.
  if (trace.sign >= 0) {
	return trace.sign;
  }
  int k = 0, ex = -1;
  Trace tr1 = trace, tr2 = tr1.next;
  while (tr2 != null) {
	// A marker equal to the current mode is redundant and is unlinked; for example two adjacent
	// NATURAL markers collapse to one.
	if (tr2.sign == ex) {
	  tr1.next = tr2.next;
	}
	else {
	  tr1 = tr2;
	  if (tr1.sign > PN.INDEX) {
		if (tr1.sign < PN.LOWER_CONNECTION) {
		  ex = tr1.sign;
		}
		else {
		  if (tr1.sign == PN.CLASS) {
			k++;
		  }
		  if (tr1.next == null) {
			break;
		  }
		  // After a ':' or other sign of LOWER_CONNECTION or more the mode resets, so an explicit
		  // NATURAL marker is inserted before plain 5-bit data.
		  if (tr1.next.sign <= PN.INDEX) {
			ex = PN.NATURAL;
			tr2 = tr1.next;
			tr1.next = new Trace(ex);
			tr1 = tr1.next;
			tr1.next = tr2;
			continue;
		  }
		  else {
			ex = -1;
		  }
		}
	  }
	}
	tr2 = tr1.next;
  }
  // The depth is cached in the head so later calls return at once.
  trace.sign = k;
  return k;
}
/**
 * Сравнение следов.
 */
public boolean equals(Concept con) {
  return trace.equals(con.trace);
}
/**
 * Возвращает класс данного Понятия.
 * Если Понятие само является классом, возвращается null.
 */
public Concept getClassDefn() {
  if (classDeep == 0) {
	return null;
  }
  if (classDefnT == null) {
	analyse();
  }
  return new Concept(classDefnT);
}
/**
 * Возвращает среднее понятие.
 * Если класс не указан, возвращается само понятие.
 */
public Concept getClassMean() {
  if (classDeep == 0) {
	return this;
  }
  if (classMeanT == null) {
	analyse();
  }
  return new Concept(classMeanT);
}
/**
 * Возвращает имя экземпляра класса.
 * Если Концепт сам является классом, то он же сам себе имя и возвращается.
 */
public Concept getClassName() {
  if (classDeep == 0) {
	return this;
  }
  if (nameT == null) {
	analyse();
  }
  return new Concept(nameT);
}
/**
 * Возвращает значение экземпляра класса.
 * Если класс не указан, возвращается null.
 */
public Concept getClassValue() {
  if (classDeep == 0) {
	return null;
  }
  if (valueT == null) {
	analyse();
  }
  return new Concept(valueT);
}
/**
 * Возвращает первый символ понятия (букву, #, :, ", $).
 */
public char getFirstChar() {
  int sign = -1;
  Trace tr = trace.next;
  if (tr == null) {
	return '\0';
  }
  sign = tr.sign;
  if (sign == PN.CLASS) {
	return ':';
  }
  if (sign == PN.NUMBER) {
	return '#';
  }
  if (sign == PN.STRING) {
	return '"';
  }
  // Signs SPECIFIC and INTERNAL both report '$'.
  if (sign >= PN.SPECIFIC) {
	return '$';
  }
  Trace tr1 = new Trace(0);
  Trace trCur = tr1;
  trCur.next = new Trace(sign);
  trCur = trCur.next;
  Trace tr2 = tr.next;
  trCur.next = new Trace(tr2.sign);
  trCur = trCur.next;
  // The cases fall through on purpose: marker ARBITRARY4 carries four data blocks, ARBITRARY3
  // three, ARBITRARY2 two, ARBITRARY1 one, so the first character is rebuilt from them; the first
  // block is copied above.
  switch (sign) {
	case PN.ARBITRARY4 :
	  tr2 = tr2.next;
	  trCur.next = new Trace(tr2.sign);
	  trCur = trCur.next;
	case PN.ARBITRARY3 :
	  tr2 = tr2.next;
	  trCur.next = new Trace(tr2.sign);
	  trCur = trCur.next;
	case PN.ARBITRARY2 :
	  tr2 = tr2.next;
	  trCur.next = new Trace(tr2.sign);
	case PN.ARBITRARY1 :
	  break;
  }
  // decoded by a concept of its own, so this one's string is neither read nor set
  return new Concept(tr1).toString().charAt(0);
}
/**
 * Возвращает обозначение первой корки понятия.
 */
public int getNotation() {
  return getNotation(0);
}
/**
 * Возвращает обозначение корки с данным порядковым номером.
 */
public int getNotation(int sn) {
  int ret = -1;
  int k = 0;
  Trace tr = trace.next;
  while (tr != null) {
	// Each data node counts as one position, and so does each marker of SPECIFIC or more; markers
	// below SPECIFIC only change ret.
	if (tr.sign <= PN.INDEX) {
	  k++;
	}
	else {
	  ret = tr.sign;
	  if (tr.sign >= PN.SPECIFIC) {
		k++;
	  }
	}
	if (k == sn) {
	  return ret;
	}
	tr = tr.next;
  }
  return -1;
}
/**
 * Инициализация следа.
 */
void init() {
  trace = new Trace(0);
  Trace tr = trace;
  if (type == PN.NUMBER) {
	// Skips the leading '#'; isNumber has already limited the value to 30 bits.
	int j = Integer.parseInt(string.substring(1));
	tr.next = new Trace(PN.NUMBER);
	tr = tr.next;
	for (int bl = PN.MAX_NUMBER_BL; bl >= 0; bl -= PN.GRADE) {
	  tr.next = new Trace((j >>> bl) & PN.INDEX);
	  tr = tr.next;
	}
	return;
  }
  NameTokenizer st = new NameTokenizer(this);
  while (st.hasMoreElements()) {
	int notation = st.nextType();
	tr.next = new Trace(notation);
	tr = tr.next;
	int j = st.tokenBegin;
	switch (notation) {
	  case PN.RUSSIAN_C :
	  case PN.RUSSIAN_N : {
		// смещение от прописной или строчной русской 'а'
		int addition = (notation == PN.RUSSIAN_N) ? 1072 : 1040;
		for (; j < st.tokenEnd;) {
		  j++;
		  tr.next = new Trace(string.charAt(j - 1) - addition);
		  tr = tr.next;
		}
		break;
	  }

	  case PN.ARBITRARY4 :
	  case PN.ARBITRARY3 :
	  case PN.ARBITRARY2 :
	  case PN.ARBITRARY1 :
		for (; j < st.tokenEnd;) {
		  j++;
		  char ch = string.charAt(j - 1);
		  // Fall-through emits 4, 3 or 2 high blocks by marker, and the low block is added after
		  // the switch, giving 20, 15, 10 or 5 bits per char.
		  switch (notation) {
			case PN.ARBITRARY4 :
			  tr.next = new Trace(ch >> 15 & PN.INDEX);
			  tr = tr.next;
			case PN.ARBITRARY3 :
			  tr.next = new Trace(ch >> 10 & PN.INDEX);
			  tr = tr.next;
			case PN.ARBITRARY2 :
			  tr.next = new Trace(ch >> 5 & PN.INDEX);
			  tr = tr.next;
		  }
		  tr.next = new Trace(ch & PN.INDEX);
		  tr = tr.next;
		}
		break;

	  case PN.CAPITAL :
	  case PN.NATURAL :
	  case PN.ARITHMETICAL :
		for (; j < st.tokenEnd;) {
		  j++;
		  // Only the low 5 bits are kept; the mode marker restores the high bits when decoding.
		  tr.next = new Trace(string.charAt(j - 1) & PN.INDEX);
		  tr = tr.next;
		}
		break;
	}
  }
}
/**
 * Возвращает false, если Концепт имеет не пустой след.
 */
public boolean isNone() {
  return trace.next == null;
}
/**
 * Содержит ли Концепт число.
 */
public boolean isNumber() {
  return trace.next != null && trace.next.sign == PN.NUMBER;
}
/**
 * Является ли str строкой, изображающей число.
 */
public static boolean isNumber(String str) {
  int len = str.length();
  if (len == 0) {
	return false;
  }
  if (str.charAt(0) != '#' || len <= 1) {
	return false;
  }
  for (int m = 1; m < len; m++) {
	char ch = str.charAt(m);
	if (ch < '0' || ch > '9') {
	  return false;
	}
  }
  // Strings with more digits than the largest number has are out of range.
  if (len > PN.MAX_NUMBER_LENGTH) {
	return false;
  }
  if (Long.parseLong(str.substring(1)) > PN.MAX_NUMBER) {
	return false;
  }
  return true;
}
/**
 * Является ли строка словом, начинающимся с одинарной кавычки,
 * причем закрывающая одинарная кавычка может стоять лишь в конце.
 */
public static boolean isQuote(String str) {
  if (str.length() == 0) {
	return false;
  }
  if (str.charAt(0) != '\'') {
	return false;
  }
  Stack stack = new Stack();
  Integer QUOTE = new Integer(1);
  Integer STRING_MARK = new Integer(2);
  char ch;
  Integer elem;
  for (int m = 0, n = str.length(); m < n; m++) {
	ch = str.charAt(m);
	if (ch == '\'' || ch == '"') {
	  elem = stack.isEmpty() ? null : (Integer)stack.peek();
	  if (ch == '\'') {
		// Identity comparison on purpose: QUOTE and STRING_MARK are distinct objects made by this
		// call.
		if (elem == QUOTE) {
		  // A second single quote is allowed only as the last character, and only when no double
		  // quote is still open.
		  if (m != n - 1) {
			return false;
		  }
		  stack.pop();
		}
		else {
		  stack.push(QUOTE);
		}
	  }
	  else if (ch == '"') {
		if (elem == STRING_MARK) {
		  stack.pop();
		}
		else {
		  stack.push(STRING_MARK);
		}
	  }
	}
  }
  return true;
}
/**
 * Содержит ли Концепт специфик.
 */
public boolean isSpecific() {
  return trace.next != null && trace.next.sign == PN.SPECIFIC;
}
/**
 * Является ли данное слово спецификом: $, прописная латинская буква, далее латинские буквы.
 */
public static boolean isSpecific(String str) {
  int len = str.length();
  if (len == 0) {
	return false;
  }
  char ch = str.charAt(0);
  if (ch != '$' || len == 1) {
	return false;
  }
  ch = str.charAt(1);
  if (ch < 'A' || ch > 'Z') {
	return false;
  }
  for (int m = 2; m < len; m++) {
	ch = str.charAt(m);
	if (ch < 'A' || (ch > 'Z' && ch < 'a') || ch > 'z') {
	  return false;
	}
  }
  return true;
}
/**
 * Содержит ли Концепт строку.
 */
public boolean isString() {
  return trace.next != null && trace.next.sign == PN.STRING;
}
/**
 * Является ли данная строка строкой: начинается с " и не содержит
 * других " нигде, кроме последней позиции.
 */
public static boolean isString(String str) {
  int len = str.length();
  if (len == 0) {
	return false;
  }
  char ch = str.charAt(0);
  if (ch != '"') {
	return false;
  }
  if (len > 1) {
	int mInd = str.indexOf('"', 1);
	// A double quote is allowed only as the first and last character, so "a" is a string and "a"b
	// is not.
	if (mInd > 0 && mInd < len - 1) {
	  return false;
	}
  }
  return true;
}
/**
 * Является ли данная строка словом;
 * пустая строка и строка с вложенной одинарной кавычкой словом не являются.
 */
public static boolean isWord(String str) {
  if (str.length() == 0) {
	return false;
  }
  char ch = str.charAt(0);
  if (ch == '\'') {
	return isQuote(str);
  }
  Stack stack = new Stack();
  Integer QUOTE = new Integer(1);
  Integer STRING_MARK = new Integer(2);
  Integer elem;
  for (int m = 0, n = str.length(); m < n; m++) {
	ch = str.charAt(m);
	if (ch == '\'' || ch == '"') {
	  elem = stack.isEmpty() ? null : (Integer)stack.peek();
	  if (ch == '\'') {
		// Unlike isQuote, any second single quote without an open double quote in between rejects
		// the word.
		if (elem == QUOTE) {
		  return false;
		}
		else {
		  stack.push(QUOTE);
		}
	  }
	  else if (ch == '"') {
		if (elem == STRING_MARK) {
		  stack.pop();
		}
		else {
		  stack.push(STRING_MARK);
		}
	  }
	}
  }
  return true;
}
/**
 * Преобразовать концепт в число (конечно, оно должно там содержаться).
 */
public int toNumber() {
  // number caches the decoded value; -1 means not decoded yet.
  if (number >= 0) {
	return number;
  }
  Trace tr = trace.next;
  if (tr == null || !(tr.sign == PN.NUMBER)) {
	return -1;
  }
  tr = tr.next;
  number = tr.sign;
  // Blocks are read until the next marker or the end, five bits at a time.
  while (tr.next != null && tr.next.sign <= PN.INDEX) {
	tr = tr.next;
	number <<= PN.GRADE;
	number |= tr.sign;
  }
  return number;
}
/**
 * Возвращает строковую запись понятия.
 */
public String toString() {
  return toString(trace);
}
/**
 * Возвращает обычную строковую запись понятия, заданную следом.
 */
String toString(Trace rtrace) {
  // A cached string is returned whatever rtrace is passed, so only traces of this concept are
  // decoded correctly.
  if (string != null) {
	return string;
  }
  if (rtrace.next == null) {
	string = "";
	return string;
  }
  Trace tr = rtrace;
  int len = 0;
  while (tr.next != null) {
	tr = tr.next;
	if (tr.sign == PN.NUMBER) {
	  while (tr.next != null && tr.next.sign <= PN.INDEX) {
		tr = tr.next;
	  }
	  // Each number is given MAX_NUMBER_LENGTH chars; unused ones are cut off by the final length
	  // m.
	  len += PN.MAX_NUMBER_LENGTH;
	  continue;
	}
	len++;
	// A string marker needs room for its closing quote as well.
	if (tr.sign == PN.STRING) {
	  len++;
	}
  }
  char[] chars = new char[len];
  int m = 0;
  // Decoding starts in mode NATURAL, matching the mode countClassDeep assumes after a ':'.
  int ex = PN.NATURAL;
  boolean isString = false;
  tr = rtrace;
  while (tr.next != null) {
	tr = tr.next;
	if (tr.sign <= PN.INDEX) { //continuation
	  switch (ex) {
		case PN.RUSSIAN_C :
		  chars[m++] = (char)(tr.sign + 1040);
		  break;

		case PN.RUSSIAN_N :
		  chars[m++] = (char)(tr.sign + 1072);
		  break;

		case PN.ARBITRARY4 :
		  // Fall-through ORs in 5 bits per node and writes one char; each case consumes its own
		  // data node.
		  chars[m] |= (char)(tr.sign << 15);
		  tr = tr.next;
		case PN.ARBITRARY3 :
		  chars[m] |= (char)(tr.sign << 10);
		  tr = tr.next;
		case PN.ARBITRARY2 :
		  chars[m] |= (char)(tr.sign << 5);
		  tr = tr.next;
		case PN.ARBITRARY1 :
		  chars[m] |= (char)tr.sign;
		  m++;
		  break;

		case PN.CAPITAL :
		  chars[m++] = (char)(0x40 | tr.sign);
		  break;

		case PN.NATURAL :
		  chars[m++] = (char)(0x60 | tr.sign);
		  break;

		case PN.ARITHMETICAL :
		  chars[m++] = (char)(0x20 | tr.sign);
		  break;

		case PN.NUMBER : {
		  long nr = tr.sign;
		  while (tr.next != null && tr.next.sign <= PN.INDEX) {
			tr = tr.next;
			nr = (nr << PN.GRADE) | tr.sign;
		  }
		  String str = Long.toString(nr);
		  int n = str.length();
		  str.getChars(0, n, chars, m);
		  m += n;
		  break;
		}
	  }
	  continue;
	}
	if (tr.sign >= PN.LOWER_CONNECTION) {
	  if (tr.sign == PN.CLASS) {
		if (isString) {
		  chars[m++] = '"';
		  isString = false;
		}
		chars[m++] = ':';
		// A ':' is rendered as ": ", so the output differs from the parsed text.
		chars[m++] = ' ';
	  }
	  ex = PN.NATURAL;
	}
	else {
	  if (tr.sign == PN.STRING) {
		chars[m++] = '"';
		isString = true;
	  }
	  else if (tr.sign == PN.NUMBER) {
		chars[m++] = '#';
	  }
	  else if (tr.sign == PN.SPECIFIC) {
		chars[m++] = '$';
	  }
	  ex = tr.sign;
	}
  }
  if (isString) {
	chars[m++] = '"';
  }
  string = String.valueOf(chars, 0, m);
  return string;
}
/**
 * Обрамляет слово одинарными кавычками.
 * Если это число, строка, специфик или уже обрамленное слово - не меняет.
 */
public static String wrap(String wind) {
  if (isNumber(wind) || isString(wind) || isSpecific(wind) || isQuote(wind)) {
	return wind;
  }
  return "'" + wind + "'";
}
}
