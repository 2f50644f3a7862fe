/*
 * Maps the game's current language and a requested interface item to hard-coded display text in
 * English, Portuguese, Spanish, French and German. Each call reads the language from the shared
 * game object at that moment, so nothing is cached and a language change takes effect on the next
 * lookup. Most lookups use the game's selected language, while the rating prompt and the
 * first-time difficulty toasts use the device language reported by the runtime manager. An
 * unmatched combination usually logs an error through libGDX's application logger and returns an
 * English fallback or an empty string. The welcome and sign-in texts fall back to English
 * silently, and getUnfinishedString falls back to an empty string silently; no method changes any
 * state.
 */
package com.altarex.findwords.manager;

import com.badlogic.gdx.Gdx;
import com.altarex.findwords.FindwordsGame;
import com.altarex.findwords.model.type.FindwordsDifficultyType;
import com.altarex.findwords.model.type.FindwordsLanguageType;
import com.altarex.findwords.model.type.FindwordsMatchEndInfoType;
import com.altarex.findwords.model.type.FindwordsMatchTutorialStateType;

/**
 * Holds no state besides the game reference, and every method only reads, so repeated calls with
 * the same language and arguments return the same text.
 */
public class FindwordsTranslationManager {
	
	/**
	 * Source of selectedLangType and runtimeManager for every lookup except getSplashAnimText. It
	 * is stored without a null check, so a null game makes the first language-dependent call throw
	 * NullPointerException.
	 */
	private final FindwordsGame findwordsGame;

	public FindwordsTranslationManager(FindwordsGame findwordsGame) {
		this.findwordsGame = findwordsGame;
	}
	
	/**
	 * Builds the result through separate if checks rather than a switch. A null or unlisted
	 * language therefore keeps the empty-string default and logs nothing, and a null language does
	 * not throw.
	 */
	public String getUnfinishedString() {
		String unfinishedStr = "";
		if (findwordsGame.selectedLangType == FindwordsLanguageType.EN) unfinishedStr = "unfinished";
		if (findwordsGame.selectedLangType == FindwordsLanguageType.PT) unfinishedStr = "inacabado";
		if (findwordsGame.selectedLangType == FindwordsLanguageType.ES) unfinishedStr = "inconcluso";
		if (findwordsGame.selectedLangType == FindwordsLanguageType.FR) unfinishedStr = "inachevé";
		if (findwordsGame.selectedLangType == FindwordsLanguageType.DE) unfinishedStr = "Unvollendet";
		return unfinishedStr;
	}

	/**
	 * Checks the language first, then switches on the difficulty. An unlisted difficulty breaks
	 * out of its switch, fails the remaining language tests and reaches the log-and-"Easy"
	 * fallback. A null diff throws NullPointerException once a language block matches, because
	 * switching on a null enum does, while a null language matches no block and returns "Easy".
	 * Example: FR with HARD returns "Difficile".
	 */
	public String getDifficultyName(FindwordsDifficultyType diff) {
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		if (lang == FindwordsLanguageType.EN) {
			switch (diff) {
				case EASY: return "Easy";
				case MEDIUM: return "Medium";
				case HARD: return "Hard";
				case INSANE: return "Insane";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.PT) {
			switch (diff) {
				case EASY: return "Fácil";
				case MEDIUM: return "Médio";
				case HARD: return "Difícil";
				case INSANE: return "Insano";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.ES) {
			switch (diff) {
				case EASY: return "Fácil";
				case MEDIUM: return "Medio";
				case HARD: return "Difícil";
				case INSANE: return "Insano";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.FR) {
			switch (diff) {
				case EASY: return "Facile";
				case MEDIUM: return "Moyenne";
				case HARD: return "Difficile";
				case INSANE: return "Fou";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.DE) {
			switch (diff) {
				case EASY: return "Leicht";
				case MEDIUM: return "Mittel";
				case HARD: return "Schwer";
				case INSANE: return "Verrückt";
				default: break; //do nothing
			}
		}
		// Reached for an unlisted language or difficulty; the returned "Easy" is English whatever
		// the selected language is.
		Gdx.app.log(getClass().getName(), "getDifficultyName: ERROR - Diff / Lang not found: " + diff + " / " + lang);
		return "Easy";
	}




	//REQUEST GAME RATING TEXTS
	public String getRateGameText() {
		// Reads the device language rather than selectedLangType, so this prompt can appear in a
		// different language from the rest of the game, while the log line reports
		// selectedLangType. A null device language throws NullPointerException at the switch
		// instead of reaching the default.
		switch (findwordsGame.runtimeManager.getDeviceLanguage()) {
			case EN: return "Help us grow by rating the game :)";
			case PT: return "Nos ajude a crescer avaliando o jogo :)";
			case DE: return "Möchten Sie das Spiel ein?";
			case FR: return "Voulez-vous évaluer le jeu?";
			case ES: return "¿Quieres calificar el juego?";
			// Any other device language logs and returns an English question, which is worded
			// differently from the EN case above.
			default: Gdx.app.log(getClass().getName(), "getRateGameText: ERROR - Rate text not found for lang: " + findwordsGame.selectedLangType);
				return "Do you want to rate the game?";
		}
	}

	public String getRateGameTitle() {
		// Uses the same device-language source as getRateGameText, so title and text always come
		// from one language. The default title "Rate the game" differs from the EN title.
		switch (findwordsGame.runtimeManager.getDeviceLanguage()) {
			case EN: return "Enjoying the game?";
			case PT: return "Gostando do jogo?";
			case DE: return "Bewerten Sie das Spiel";
			case FR: return "Noter le jeu";
			case ES: return "Valorar el juego";
			default: Gdx.app.log(getClass().getName(), "getRateGameTitle: ERROR - Rate text not found for lang: " + findwordsGame.selectedLangType);
				return "Rate the game";
		}
	}







	//GAME BOARD HELP TEXTS
	public String getFirsTimeMediumToastText() {
		// The medium, hard and insane toasts return identical strings for each language, so a
		// wording change must be repeated in all three to keep them in step.
		switch (findwordsGame.runtimeManager.getDeviceLanguage()) {
			case EN: return "This level supports words in all directions.";
			case PT: return "Este nível suporta palavras em todas as direções.";
			case DE: return "Dieser Level unterstützt die Worte in alle Richtungen.";
			case FR: return "Ce niveau prend en charge les mots dans toutes les directions.";
			case ES: return "Este nivel soporta las palabras en todas las direcciones.";
			default: Gdx.app.log(getClass().getName(), "getFirsTimeMediumToastText: ERROR - Rate text not found for lang: " + findwordsGame.selectedLangType);
				return "This level supports words in all directions.";
		}
	}

	/**
	 * Same device-language source and text table as the medium toast; only the method name in the
	 * log message differs.
	 */
	public String getFirsTimeHardToastText() {
		switch (findwordsGame.runtimeManager.getDeviceLanguage()) {
			case EN: return "This level supports words in all directions.";
			case PT: return "Este nível suporta palavras em todas as direções.";
			case DE: return "Dieser Level unterstützt die Worte in alle Richtungen.";
			case FR: return "Ce niveau prend en charge les mots dans toutes les directions.";
			case ES: return "Este nivel soporta las palabras en todas las direcciones.";
			default: Gdx.app.log(getClass().getName(), "getFirsTimeHardToastText: ERROR - Rate text not found for lang: " + findwordsGame.selectedLangType);
				return "This level supports words in all directions.";
		}
	}

	/**
	 * Same table again, including the English fallback for unlisted device languages.
	 */
	public String getFirsTimeInsaneToastText() {
		switch (findwordsGame.runtimeManager.getDeviceLanguage()) {
			case EN: return "This level supports words in all directions.";
			case PT: return "Este nível suporta palavras em todas as direções.";
			case DE: return "Dieser Level unterstützt die Worte in alle Richtungen.";
			case FR: return "Ce niveau prend en charge les mots dans toutes les directions.";
			case ES: return "Este nivel soporta las palabras en todas las direcciones.";
			default: Gdx.app.log(getClass().getName(), "getFirsTimeInsaneToastText: ERROR - Rate text not found for lang: " + findwordsGame.selectedLangType);
				return "This level supports words in all directions.";
		}
	}

	public String getWordAlreadyFoundToastText() {
		// Uses the selected game language, unlike the first-time toasts above that follow the
		// device language.
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		switch (lang) {
			case EN: return "Word already found! Try to find different words.";
			case PT: return "Palavra já encontrada! Tente encontrar palavras diferentes.";
			case DE: return "Wort schon gefunden! Versuchen, eine andere verschiedene Wörter zu finden.";
			case FR: return "Mot déjà trouvé! Essayez de trouver des mots différents.";
			case ES: return "Palabra ya encontrada! Trate de encontrar palabras diferentes.";
			default: Gdx.app.log(getClass().getName(), "getFirsTimeMediumToastText: ERROR - Rate text not found for lang: " + findwordsGame.selectedLangType);
				return "This level supports words in all directions.";
		}
	}




	//GAME MATCH COMPLETED PANEL
	public String getMatchEndScreenTitle() {
		// "[#FFCC00]" is libGDX color markup. When markup is enabled on the rendering font, the
		// text after it draws in that color; otherwise the brackets appear literally. Changing the
		// wording must keep the tag before the word meant to be colored.
		switch (findwordsGame.selectedLangType) {
			case EN: return "lvl [#FFCC00]completed!";
			case PT: return "lvl [#FFCC00]completo!";
			case DE: return "ebene [#FFCC00]abgeschlossen!";
			case FR: return "niveau [#FFCC00]complet!";
			case ES: return "lvl [#FFCC00]completo!";
			default: Gdx.app.log(getClass().getName(), "getMatchEndScreenTitle: ERROR - End Title text not found for lang: " + findwordsGame.selectedLangType);
				return "lvl [#FFCC00]completed!";
		}
	}




	//TUTORIAL
	public String getTutorialText(FindwordsMatchTutorialStateType tutorialState) {
		// Same language-then-state layout as getDifficultyName. FINISHED maps to an empty string
		// as a normal result, with no log. The other texts embed "\n", so the receiving label lays
		// them out on several lines.
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		if (lang == FindwordsLanguageType.EN) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Find words by matching letters that are next to each other in any direction.\nJust select the initial letter and then the next letters in the sequence.";
				case SHOWING_WORD_TO_SELECT: return "Please select the highlighted word only.";
				case BOARD_SCORE_PANEL: return "This panel displays the progress of the match.\nFind big words to score more points, earning more stars.";
				case FOUND_WORDS_PANEL: return "Here on this panel are all the words you have already found.";
				case FINAL_MESSAGE_PANEL: return "Now it's up to you.\nFind other words and beat all boards.\n\nGood Luck!";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.PT) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Encontre palavras juntando letras adjacentes em qualquer direção.\nBasta selecionar a primeira letra e as próximas na sequência.";
				case SHOWING_WORD_TO_SELECT: return "Selecione apenas a palavra destacada.";
				case BOARD_SCORE_PANEL: return "O painel exibe o progresso da partida.\nEncontre palavras maiores e marque mais pontos, ganhando mais estrelas.";
				case FOUND_WORDS_PANEL: return "Todas as palavras encontradas são exibidas no painel abaixo.";
				case FINAL_MESSAGE_PANEL: return "Agora é com você.\nEncontre outras palavras e vença todos os níveis.\nBoa Sorte!";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.ES) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Encuentra palabras uniendo las letras adyacentes en cualquier dirección.\nSólo tienes que seleccionar la letra inicial y luego próximas letras en la secuencia.";
				case SHOWING_WORD_TO_SELECT: return "Seleccione solo la palabra resaltada.";
				case BOARD_SCORE_PANEL: return "El panel muestra el progreso del juego.\nEncuentra palabras más grandes para anotar más puntos que ganan más estrellas.";
				case FOUND_WORDS_PANEL: return "Todas las palabras encontradas se muestran en el panel de abajo.";
				case FINAL_MESSAGE_PANEL: return "Ahora depende de ti.\nEncuentra otras palabras y gane todos los niveles.\nBuena Suerte!";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.FR) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Trouver de mots en reliant les lettres adjacentes dans une direction quelconque.\nIl suffit de sélectionner la première lettre et la suivante dans la séquence.";
				case SHOWING_WORD_TO_SELECT: return "Sélectionnez seulement le mot en surbrillance.";
				case BOARD_SCORE_PANEL: return "Le panneau affiche la progression du match.\nTrouver plus grands mots et de marquer plus de points gagnent plus d'étoiles.";
				case FOUND_WORDS_PANEL: return "Tous les mots trouvés sont affichés dans le volet ci-dessous.";
				case FINAL_MESSAGE_PANEL: return "Maintenant, il est à vous.\nTrouvez d'autres mots et gagner tous les niveaux.\nBonne Chance!";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.DE) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Finden Sie Wörter, indem Buchstaben, die nebeneinander in jeder Richtung sind.\nWählen Sie einfach den Anfangsbuchstaben und dann nächsten Buchstaben in der Sequenz.";
				case SHOWING_WORD_TO_SELECT: return "Wählen Sie einfach das markierte Wort.";
				case BOARD_SCORE_PANEL: return "Das Panel zeigt den Fortschritt des Spiels.\nFinden grössten Worte und mehr Punkte verdienen mehr Sterne.";
				case FOUND_WORDS_PANEL: return "Alle Wörter gefunden werden im Bedienfeld unten aufgeführt.";
				case FINAL_MESSAGE_PANEL: return "Jetzt liegt an Ihnen.\nFinden anderen Worten und schlagen alle Boards.\nViel Glück!";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		// An unlisted state or language returns only the first sentence of the English
		// INITIAL_PANEL text, without its second line.
		Gdx.app.log(getClass().getName(), "getTutorialText: ERROR - State / Lang not found: " + tutorialState + " / " + lang);
		return "Find words by matching letters that are next to each other in any direction.";
	}

	public String getTutorialTitle(FindwordsMatchTutorialStateType tutorialState) {
		// SHOWING_WORD_TO_SELECT and FINISHED have empty titles in every language, so those
		// tutorial steps show no heading; only an unlisted state or language logs and returns "How
		// To Play".
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		if (lang == FindwordsLanguageType.EN) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "How To Play";
				case SHOWING_WORD_TO_SELECT: return "";
				case BOARD_SCORE_PANEL: return "Score Panel";
				case FOUND_WORDS_PANEL: return "Words Panel";
				case FINAL_MESSAGE_PANEL: return "Tutorial Complete";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.PT) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Como Jogar";
				case SHOWING_WORD_TO_SELECT: return "";
				case BOARD_SCORE_PANEL: return "Painel de Pontuação";
				case FOUND_WORDS_PANEL: return "Painel de Palavras";
				case FINAL_MESSAGE_PANEL: return "Fim do Tutorial";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.ES) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Cómo Jugar";
				case SHOWING_WORD_TO_SELECT: return "";
				case BOARD_SCORE_PANEL: return "Panel Score";
				case FOUND_WORDS_PANEL: return "Panel de Palabras";
				case FINAL_MESSAGE_PANEL: return "Fin del Tutorial";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.FR) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Comment Jouer";
				case SHOWING_WORD_TO_SELECT: return "";
				case BOARD_SCORE_PANEL: return "Panneau de Score";
				case FOUND_WORDS_PANEL: return "Panneau de mots";
				case FINAL_MESSAGE_PANEL: return "Fin du Tutorial";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.DE) {
			switch (tutorialState) {
				case INITIAL_PANEL: return "Spielanleitung";
				case SHOWING_WORD_TO_SELECT: return "";
				case BOARD_SCORE_PANEL: return "Foren-Score-Panel";
				case FOUND_WORDS_PANEL: return "Ergebniswörter Steuerung";
				case FINAL_MESSAGE_PANEL: return "End Tutorial";
				case FINISHED: return "";
				default: break; //do nothing
			}
		}
		Gdx.app.log(getClass().getName(), "getTutorialTitle: ERROR - State / Lang not found: " + tutorialState + " / " + lang);
		return "How To Play";
	}





	public String getMatchEndInfoText(FindwordsMatchEndInfoType infoType) {
		// Each label ends with ": " so the caller can append the value; for example EN GAME_SCORE
		// followed by 1200 reads "game score: 1200". An unlisted type or language logs and returns
		// "", leaving just the appended value.
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		if (lang == FindwordsLanguageType.EN) {
			switch (infoType) {
				case GAME_TIME: return "game time: ";
				case GAME_SCORE: return "game score: ";
				case WORDS_FOUND: return "words found: ";
				case WORDS_IN_BOARD: return "words in board: ";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.PT) {
			switch (infoType) {
				case GAME_TIME: return "tempo de jogo: ";
				case GAME_SCORE: return "pontuação: ";
				case WORDS_FOUND: return "palaras encontradas: ";
				case WORDS_IN_BOARD: return "total de palavras: ";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.ES) {
			switch (infoType) {
				case GAME_TIME: return "tiempo de juego: ";
				case GAME_SCORE: return "puntos: ";
				case WORDS_FOUND: return "palaras encontradas: ";
				case WORDS_IN_BOARD: return "palabras en total: ";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.FR) {
			switch (infoType) {
				case GAME_TIME: return "temps de jeu: ";
				case GAME_SCORE: return "points: ";
				case WORDS_FOUND: return "mots trouvés: ";
				case WORDS_IN_BOARD: return "nombre de mots: ";
				default: break; //do nothing
			}
		}
		if (lang == FindwordsLanguageType.DE) {
			switch (infoType) {
				case GAME_TIME: return "spielzeit: ";
				case GAME_SCORE: return "spiel der gäste: ";
				case WORDS_FOUND: return "wörter gefunden: ";
				case WORDS_IN_BOARD: return "insgesamt worten: ";
				default: break; //do nothing
			}
		}
		Gdx.app.log(getClass().getName(), "getTutorialText: ERROR - Info / Lang not found: " + infoType + " / " + lang);
		return "";
	}

	/**
	 * Maps only GAME_SCORE and WORDS_FOUND. GAME_TIME and WORDS_IN_BOARD fall through every
	 * language block to the log and an empty string. Because only == comparisons are used, a null
	 * infoType or language also yields "" instead of throwing.
	 */
	public String getMatchScorePanelText(FindwordsMatchEndInfoType infoType) {
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		if (lang == FindwordsLanguageType.EN) {
			if (infoType == FindwordsMatchEndInfoType.GAME_SCORE) return "Score: ";
			if (infoType == FindwordsMatchEndInfoType.WORDS_FOUND) return "Words: ";
		}
		if (lang == FindwordsLanguageType.PT) {
			if (infoType == FindwordsMatchEndInfoType.GAME_SCORE) return "Pontos: ";
			if (infoType == FindwordsMatchEndInfoType.WORDS_FOUND) return "Palavras: ";
		}
		if (lang == FindwordsLanguageType.ES) {
			if (infoType == FindwordsMatchEndInfoType.GAME_SCORE) return "Puntos: ";
			if (infoType == FindwordsMatchEndInfoType.WORDS_FOUND) return "Palabras: ";
		}
		if (lang == FindwordsLanguageType.FR) {
			if (infoType == FindwordsMatchEndInfoType.GAME_SCORE) return "Points: ";
			if (infoType == FindwordsMatchEndInfoType.WORDS_FOUND) return "Mots: ";
		}
		if (lang == FindwordsLanguageType.DE) {
			if (infoType == FindwordsMatchEndInfoType.GAME_SCORE) return "Punkte: ";
			if (infoType == FindwordsMatchEndInfoType.WORDS_FOUND) return "Wörter: ";
		}
		Gdx.app.log(getClass().getName(), "getTutorialText: ERROR - Info / Lang not found: " + infoType + " / " + lang);
		return "";
	}


	/**
	 * Takes the language as an argument and reads nothing from the game, so its result does not
	 * depend on selectedLangType. The DE case returns the English word, and a null argument throws
	 * NullPointerException at the switch.
	 */
	public String getSplashAnimText(FindwordsLanguageType lang) {
		switch (lang) {
			case EN: return "LOADING";
			case PT: return "CARREGANDO";
			case DE: return "LOADING";
			case FR: return "CHARGEMENT";
			case ES: return "CARGANDO";
			default: Gdx.app.log(getClass().getName(), "getSplashAnimText: ERROR - Lang not found: " + lang);
				return "LOADING";
		}
	}

	/**
	 * Places the name between a localized greeting and a period; for example "Player1" with PT
	 * gives "Bem-vindo, Player1.". A null name appears as the text "null" through string
	 * concatenation, and an unlisted language silently gets the English greeting.
	 */
	public String getWelcomeToGamesApiToastString(String playerName) {
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		switch (lang) {
			case EN: return "Welcome, " + playerName + ".";
			case PT: return "Bem-vindo, " + playerName + ".";
			case DE: return "Willkommen, " + playerName + ".";
			case FR: return "Bienvenu, " + playerName + ".";
			case ES: return "Bienvenido, " + playerName + ".";
			default: return "Welcome, " + playerName + ".";
		}
	}

	/**
	 * Appends the integer code in decimal after a localized prefix; for example errorCode 4 with
	 * FR gives "Erreur connexion sur Google Games: 4", and a negative code keeps its minus sign.
	 * An unlisted language silently gets the English text.
	 */
	public String getGoogleGamesLoginError(int errorCode) {
		FindwordsLanguageType lang = findwordsGame.selectedLangType;
		switch (lang) {
			case EN: return "Error signing in on Google Games: " + errorCode;
			case PT: return "Erro logando no Google Games: " + errorCode;
			case DE: return "Fehler der Anmeldung auf Google Games: " + errorCode;
			case FR: return "Erreur connexion sur Google Games: " + errorCode;
			case ES: return "Error de iniciar sesión en Google Games: " + errorCode;
			default: return "Error signing in on Google Games: " + errorCode;
		}
	}


}
