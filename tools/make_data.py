#!/usr/bin/env python3
"""Writes the game's dictionaries and boards under src/main/assets/configs:
dawglist_<LANG>.dat from Debian's word lists (wamerican, wbrazilian, wfrench, wspanish), in the
format FindwordsDawgManager reads, and boardsraw.txt with random grids whose total_word_count is the
number of distinct dictionary words that can be traced on them as the match screen accepts them.
Run from the project root: python3 tools/make_data.py"""
import random
import unicodedata

OUT = 'src/main/assets/configs/'
# As FindwordsUtil.DAWG_ORDERED_CHARSET
CHARSET = 'aàáâãäbcçdeèéêëfghiìíîïjklmnñoòóôõöpqrstuùúûüvwxyýÿz'
LISTS = {'EN': 'american-english', 'PT': 'brazilian', 'FR': 'french', 'ES': 'spanish'}
# difficulty: (columns, words to find)
DIFFS = {'EASY': (7, 15), 'MEDIUM': (8, 40), 'HARD': (9, 100)}
MAX_WORD = 22  # the match screen's longest selection
# EASY board 1 holds the tutorial's word on FindwordsMatchTutorialHandler.selectionPosition
TUTORIAL_PATH = ((3, 1), (3, 2), (2, 3), (2, 4), (1, 4))
TUTORIAL_WORD = {'EN': 'WORDS', 'PT': 'JOGAR', 'FR': 'JOUER', 'ES': 'JUGAR'}


def unaccented(word):
    return ''.join(unicodedata.normalize('NFD', c)[0] for c in word.upper())


def read_words(lang):
    words = set()
    with open('/usr/share/dict/' + LISTS[lang], encoding='utf-8') as f:
        for line in f:
            word = line.strip()
            if 2 <= len(word) <= MAX_WORD and all(c in CHARSET for c in word):
                words.add(word)
    return sorted(words)


def write_dawg(lang, words):
    """A trie whose equal sub-lists are shared; each sibling list is stored contiguously, sorted by
    unaccented letter, its last node flagged end of list."""
    trie = {}
    for word in words:
        node = trie
        for c in word:
            node = node.setdefault(c, {})
        node[''] = True
    lists, ids = [], {}

    def list_id(node):  # id of the sibling list of node's children, -1 when none
        key = tuple((c, '' in child, list_id(child))
                    for c, child in sorted(((c, ch) for c, ch in node.items() if c),
                                           key=lambda item: (unaccented(item[0]), CHARSET.index(item[0]))))
        if not key:
            return -1
        if key not in ids:
            ids[key] = len(lists)
            lists.append(key)
        return ids[key]

    root = list_id(trie)
    order = [root] + [i for i in range(len(lists)) if i != root]
    start, pos = {}, 1
    for i in order:
        start[i], pos = pos, pos + len(lists[i])
    nodes = [0] * pos
    for i in order:
        for k, (c, eow, child) in enumerate(lists[i]):
            value = CHARSET.index(c) | (0x100 if k == len(lists[i]) - 1 else 0) | (0x200 if eow else 0)
            if child >= 0:
                value |= start[child] << 10
            nodes[start[i] + k] = value
    with open(OUT + 'dawglist_' + lang + '.dat', 'wb') as f:
        f.write(len(nodes).to_bytes(4, 'little'))
        for value in nodes:
            f.write(value.to_bytes(4, 'little'))
    return len(nodes)


def count_words(grid, cols, prefixes, forms):
    """Distinct words traced through neighbouring cells (diagonals too); a cell may come back
    later in a word, as the match screen allows, but not twice in a row."""
    rows = len(grid) // cols
    found = set()

    def walk(r, c, text):
        if text not in prefixes:
            return
        if len(text) > 1 and text in forms:
            found.add(text)
        if len(text) == MAX_WORD:
            return
        for dr in (-1, 0, 1):
            for dc in (-1, 0, 1):
                nr, nc = r + dr, c + dc
                if (dr or dc) and 0 <= nr < rows and 0 <= nc < cols:
                    walk(nr, nc, text + grid[nr * cols + nc])

    for r in range(rows):
        for c in range(cols):
            walk(r, c, grid[r * cols + c])
    return len(found)


def main():
    rng = random.Random(7)
    lines = []
    for lang in LISTS:
        words = read_words(lang)
        print(lang, len(words), 'words,', write_dawg(lang, words), 'nodes')
        forms = set(unaccented(w) for w in words)
        prefixes = set(f[:i] for f in forms for i in range(1, len(f) + 1))
        letters = ''.join(sorted(forms))
        for diff, (cols, to_find) in DIFFS.items():
            count = 14 if (lang, diff) == ('EN', 'EASY') else 2
            board = 0
            while board < count:
                grid = [rng.choice(letters) for _ in range(cols * cols)]
                if diff == 'EASY' and board == 0:
                    for (line, col), letter in zip(TUTORIAL_PATH, TUTORIAL_WORD[lang]):
                        grid[line * cols + col] = letter
                grid = ''.join(grid)
                total = count_words(grid, cols, prefixes, forms)
                if total >= to_find:
                    board += 1
                    lines.append('%d;%s;%s;%s;%d' % (board, diff, lang, grid, total))
    with open(OUT + 'boardsraw.txt', 'w') as f:
        f.write('\n'.join(lines) + '\n')


main()
