package Sav.Processor;

import java.util.NoSuchElementException;

/**
 * Класс для разбиения имени на лексемы.
 */
class NameTokenizer {
  /** Разбиваемое имя. */
  String name;
  /** Тип имени. */
  int nameType;
  /** Конец имени.*/
  int nameEnd;
  /** Тип текущей лексемы. */
  int tokenType = -1;
  /** Начало текущей лексемы (включительно). */
  int tokenBegin = 0;
  /** Конец текущей лексемы (невключительно). */
  int tokenEnd = 0;
  /** Содержит число или -1. */
  int number = -1;

  /** Конструктор. */
  NameTokenizer(Concept concept) {
	name = concept.string;
	nameType = concept.type;
	nameEnd = name.length();
  }
/**
 * Есть еще лексемы или нет.
 */
boolean hasMoreElements() {
  return tokenEnd < nameEnd;
}
/**
 * Возвращает следующую лексему.
 */
Object nextElement() {
  nextType();
  return name.substring(tokenBegin, tokenEnd);
}

	/**
	 * Выделяет следующую лексему. Устанавливает tokenEnd, возвращает тип лексемы.
	 * Если лексемы нет, то генерится Exception.
	 */
int nextType() {
  if (tokenEnd == nameEnd) {
	throw new NoSuchElementException("\nPosition " + tokenEnd + " in  " + name);
  }
  tokenType = -1;
  tokenBegin = tokenEnd;
  char ch = name.charAt(tokenEnd++);
  // '"' or '$' are a marker token only at position 0 and only when the concept type agrees.
  if (tokenEnd == 1) {
	if (ch == '"' && nameType == PN.STRING) {
	  tokenType = PN.STRING;
	  return tokenType;
	}
	else if (ch == '$' && nameType == PN.SPECIFIC) {
	  tokenType = PN.SPECIFIC;
	  return tokenType;
	}
  }
  // Ranges match the decoder: ARITHMETICAL adds 0x20, NATURAL adds 0x60, CAPITAL adds 0x40 to the
  // low 5 bits.
  if (ch >= ' ' && ch <= '?') {
	tokenType = PN.ARITHMETICAL;
	while (tokenEnd < nameEnd) {
	  ch = name.charAt(tokenEnd);
	  if (ch < ' ' || ch > '?') {
		break;
	  }
	  tokenEnd++;
	}
	return tokenType;
  }
  if (ch >= '`' && ch <= '\u007f') {
	tokenType = PN.NATURAL;
	while (tokenEnd < nameEnd) {
	  ch = name.charAt(tokenEnd);
	  if (ch < '`' || ch > '\u007f') {
		break;
	  }
	  tokenEnd++;
	}
	return tokenType;
  }
  if (ch >= '@' && ch <= '_') {
	tokenType = PN.CAPITAL;
	while (tokenEnd < nameEnd) {
	  ch = name.charAt(tokenEnd);
	  if (ch < '@' || ch > '_') {
		break;
	  }
	  tokenEnd++;
	}
	return tokenType;
  }
  else if (ch >= '\u0430' && ch <= '\u044f') {
	tokenType = PN.RUSSIAN_N;
	while (tokenEnd < nameEnd) {
	  ch = name.charAt(tokenEnd);
	  if (ch < '\u0430' || ch > '\u044f') {
		break;
	  }
	  tokenEnd++;
	}
	return tokenType;
  }
  else if (ch >= '\u0410' && ch <= '\u042f') {
	tokenType = PN.RUSSIAN_C;
	while (tokenEnd < nameEnd) {
	  ch = name.charAt(tokenEnd);
	  if (ch < '\u0410' || ch > '\u042f') {
		break;
	  }
	  tokenEnd++;
	}
	return tokenType;
  }
  else {
	// тип по числу значащих 5-битовых блоков символа
	if ((ch & 65504) == 0) {
	  tokenType = PN.ARBITRARY1;
	}
	else if ((ch & 64512) == 0) {
	  tokenType = PN.ARBITRARY2;
	}
	else if ((ch & 32768) == 0) {
	  tokenType = PN.ARBITRARY3;
	}
	else {
	  tokenType = PN.ARBITRARY4;
	}
  }
  while (tokenEnd < nameEnd) {
	ch = name.charAt(tokenEnd);
	// A wide-char token stops at any ASCII or Cyrillic char, or at a char needing a different
	// block count.
	if (ch >= ' ' && ch <= '\u007f' 
	 || ch >= '\u0410' && ch <= '\u044f') {
	  break;
	}
	int ntp = -1;
	if ((ch & 65504) == 0) {
	  ntp = PN.ARBITRARY1;
	}
	else if ((ch & 64512) == 0) {
	  ntp = PN.ARBITRARY2;
	}
	else if ((ch & 32768) == 0) {
	  ntp = PN.ARBITRARY3;
	}
	else {
	  ntp = PN.ARBITRARY4;
	}
	if (ntp != tokenType) {
	  break;
	}
	tokenEnd++;
  }
  return tokenType;
}
/**
 * Возвращает имя целиком, если разбор не начат, иначе остаток имени после tokenEnd.
*/
public String toString() {
  return tokenEnd == 0 && nameEnd == name.length()
		  ? name
		  : name.substring(tokenEnd, nameEnd)
		  ;
}
}
